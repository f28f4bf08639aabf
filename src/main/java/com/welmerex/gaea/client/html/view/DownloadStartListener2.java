/*
 * Turns a web view download into a request sent through htmlView.aSend. The request carries the
 * app id, the charset, the cookies the web view holds for that URL, and the URL marked as direct.
 * A null or empty URL starts nothing.
 */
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
	  * Only the download URL is used.
	  */
	 @Override
	 public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
	    {
		 	Uri uri = Uri.parse(url);
			String appId = htmlView.getAppId();
	    	if(url != null && url.length() > 0)
	    	{
				String filename = GaeaUtils.getFileName(url);
				RequestData requestData = new RequestData(appId, 9);
		    	String ck = CookieManager.getInstance().getCookie(url);
		    	if(ck != null && ck.length() > 0) {
		    		// Splitting on ';' keeps the space after each separator, so 'a=1; b=2' yields
		    		// 'a=1' and ' b=2'.
		    		requestData.cookies = ck.split(";");
		    	}
				
				requestData.fileName = filename;
				requestData.params.put("appid", appId);
				
				requestData.params.put("charset", "UTF-8");
		
				requestData.params.put("url", "directurl:" + url);
				if (url.startsWith("directurl:"))
					requestData.directUrl = true;
				
				requestData.fileName = "";
				
				requestData.cachePolicy = 0;
				htmlView.aSend(3, requestData, context);
	    	}
	    }
}
