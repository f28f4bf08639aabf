/*
 * Carries one call's arguments over to the web view's thread, where run hands them unchanged to
 * htmlView.invokeCall; CallBridge posts it and waits on the ResultHolder filed under the same
 * param.
 */
package com.welmerex.gaea.client.html.view;

class CallRunnable implements Runnable {

	final CallBridge callBridge;
	final long param;
	final String method, xml, id, roid, adata, sdata, attdata, face;
	
	CallRunnable(CallBridge callBridge, long param, String method, String xml, String id,
					String roid, String adata, String sdata, String attdata, String face) {
		this.callBridge = callBridge;
		this.param = param;
		this.method = method;
		this.xml = xml;
		this.id = id;
		this.roid = roid;
		this.adata = adata;
		this.sdata = sdata;
		this.attdata = attdata;
		this.face = face;
	}
	
	@Override
	public void run() {
		callBridge.htmlView.invokeCall(param, method, xml, id, roid, adata, sdata, attdata, face);
	}
}
