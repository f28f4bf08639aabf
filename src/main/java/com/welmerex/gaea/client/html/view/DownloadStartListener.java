/*
 * Turns a WebView download into a request sent through the owner. Given a non-empty URL, it builds
 * a RequestData for the owner's app, carrying that URL's cookies and the URL prefixed with
 * directurl:, and passes it to owner.aSend.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;

import com.welmerex.gaea.client.core.event.RequestData;
import com.welmerex.gaea.client.util.GaeaUtils;

class DownloadStartListener implements DownloadListener {

    final ExmobiWebView owner;

    final Context context;

    DownloadStartListener(ExmobiWebView p_owner, Context p_context) {
        owner = p_owner;
        context = p_context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
        String mimetype, long contentLength) {
        final Uri uri = Uri.parse(url);
        String filePath;
        String appId = owner.getAppId();
        if (url != null && url.length() > 0) {
            filePath = GaeaUtils.getFileNameFromUrl(url);
            // URL处理
            RequestData reqData = new RequestData(appId, 9);

            String cook =
                    CookieManager.getInstance().getCookie(url);
            if (cook != null && cook.length() > 0) {
                // The cookie string is split on semicolons as-is, so "a=1; b=2" gives "a=1" and "
                // b=2", with the leading space kept.
                reqData.cookies = cook.split(";");
            }

            reqData.savePath = filePath;
            reqData.params.put("appid", appId);

            reqData.params.put("charset", "UTF-8");
            reqData.params.put("url", "directurl:" + url);
            // isDirectUrl is set only when the incoming URL itself already starts with directurl:.
            if (url.startsWith("directurl:")) {
                reqData.isDirectUrl = true;
            }

            reqData.savePath = "";
            reqData.retryCount = 0;
            owner.aSend(3, reqData, context);

        }
    }

}
