/*
 * Gives callers the current page's script runner, app paths, adapter URLs and the view's action
 * flag. Each method reads htmlView.getPage() afresh, so it follows whatever page is shown at call
 * time.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.util.GaeaUtils;

class ScriptBridge {

	final HtmlView htmlView;
	
	ScriptBridge(HtmlView view) {
		htmlView = view;
	}
	
	/**
	 * The script runs later on GaeaUtils.handler, and only if scripting is enabled at the time of
	 * this call.
	 */
	public void executeScript(String script) {
		if (htmlView.isScriptEnabled()) {
			JScript jScript = htmlView.getPage().jScript;
			GaeaUtils.handler.post(new ScriptRunnable2(this, jScript, script));
		}
	}

	public String getAdapterHtml(String url) {
		if (url != null && url.length() > 0) {
			return htmlView.adaptHtml(url, false);
		}
		return null;
	}

	public String getAdapterUrlPath(String url) {
		if (url.startsWith("http")) {
			String adapterUrl = AppConfig.getInstance().getServerUrl();
			adapterUrl = adapterUrl.replace("/process/c", "/process/w");
			url = adapterUrl + "?url=" + GaeaUtils.urlEncode(GaeaUtils.normalizeUrl(url)) + "&appid=" + GaeaUtils.urlEncode(htmlView.getPage().appId);
		} else if (url.startsWith("res:") || url.startsWith("sys:")) {
			url = "file://" + htmlView.resolvePath(url);
		}
		return url;
	}

	public String getAppPath() {
		return AppConfig.getRootPath() + "apps/" + htmlView.getPage().appId;
	}
	
	public boolean isAction() {
		return htmlView.action;
	}
	
	public void setAction(boolean b) {
		if (htmlView.isScriptEnabled()) {
			htmlView.action = b;
		}
	}
}
