package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;

import com.welmerex.gaea.client.core.net.RequestData;
import com.welmerex.gaea.client.util.GaeaUtils;

// Starts a download for links opened in the web view
class DownloadStartListener2 implements DownloadListener
{
	final HtmlView htmlView;
	final Context context;
	
	DownloadStartListener2(HtmlView view, Context context)
	{
		htmlView = view;
		this.context = context;
	}
	
	 /**
	  * s is the download URL; the other arguments are not used.
	  */
	 @Override
	 public void onDownloadStart(String s, String s1, String s2, String s3, long l)
	    {
		 	Uri uri = Uri.parse(s);
			String appId = htmlView.getAppId();
	    	// Empty or null URLs start nothing.
	    	if(s != null && s.length() > 0)
	    	{
				String filename = GaeaUtils.getFileName(s);
				RequestData requestData = new RequestData(appId, 9);
		    	String ck = CookieManager.getInstance().getCookie(s);
		    	if(ck != null && ck.length() > 0) {
		    		// Cookies for the URL are passed on as separate "name=value" pieces.
		    		requestData.cookies = ck.split(";");
		    	}
				
				requestData.fileName = filename;
				requestData.params.put("appid", appId);
				
				if ("UTF-8".length() > 0)
					requestData.params.put("charset", "UTF-8");
		
				requestData.params.put("url", "directurl:" + s);
				if (s.startsWith("directurl:"))
					requestData.directUrl = true;
				
				// Overwrites the file name set above, so the request goes out with an empty name.
				requestData.fileName = "";
				
				requestData.cachePolicy = 0;
				htmlView.aSend(3, requestData, context);
	    	}
	    }
}
