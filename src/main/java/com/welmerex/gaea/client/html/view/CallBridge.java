/*
 * Runs a named call on the web view's thread and blocks the caller for up to two seconds for its
 * string result, passed back through a ResultHolder filed in htmlView.callResults under param.
 */
package com.welmerex.gaea.client.html.view;

import android.util.Log;

class CallBridge {

	final HtmlView htmlView;
	
	CallBridge(HtmlView view) {
		htmlView = view;
	}
	
	public String callRetStr(String method, long param, String xml, String id, String roid, String adata, String sdata, String attdata, String face) {
		Log.i("webviewtest","HtmlView----call_retStr called, thread = " + Thread.currentThread().getId());
		final ResultHolder ret = new ResultHolder();
		htmlView.callResults.put(param, ret);
		// The runnable is posted while this thread holds the holder's lock, so code that locks the
		// same holder to store a value and notify can do so only after wait releases it.
		synchronized (ret) {
			CallRunnable call_runnable = new CallRunnable(this, param, method, xml, id, roid,
					adata, sdata, attdata, face);
			htmlView.webView.post(call_runnable);
			Log.i("webviewtest","HtmlView----call_retStr start wait return value ...");
			try {
				// After 2000 ms without a notify the wait ends anyway and the empty string from
				// ResultHolder is returned; the entry is removed either way.
				ret.wait(2000);
			} catch(Exception e) {
				Log.e("webviewtest","HtmlView----call_retStr wait occur exception " + e);
			} finally{
				htmlView.callResults.remove(Long.valueOf(param));
			}
			Log.i("webviewtest","HtmlView----call_retStr wait finished, value is " + ret.retValue);
		}
		return ret.retValue;		
	}
}
