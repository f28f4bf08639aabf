/*
 * Runs one script through the page's JScript on the handler's thread. It skips a null runner or an
 * empty script and logs any exception instead of letting it escape the handler.
 */
package com.welmerex.gaea.client.html.view;

import android.util.Log;

import com.welmerex.gaea.client.html.js.JScript;

class ScriptRunnable2 implements Runnable {

	final ScriptBridge scriptBridge;
	final JScript jScript;
	final String script;
	
	ScriptRunnable2(ScriptBridge scriptBridge, JScript jScript, String script) {
		this.scriptBridge = scriptBridge;
		this.jScript = jScript;
		this.script = script;
	}
	
	@Override
	public void run() {
		try {
			if (jScript != null && script != null && script.length() > 0) {
				jScript.callJSFunction(script);
			}
		} catch (Exception e) {
			Log.e("executeScript ERROR!", "onStart(): " + e.getMessage());
		}
	}
}
