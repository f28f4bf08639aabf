/*
 * Runs one posted script through the page's JScript. The script is skipped when the engine or the
 * script is null, or the script is empty.
 */
package com.welmerex.gaea.client.html.view;

import android.util.Log;

import com.welmerex.gaea.client.html.js.JScript;

class ScriptRunnable implements Runnable {

    final ScriptExecutor executor;

    final JScript jsScript;

    final String script;

    ScriptRunnable(ScriptExecutor p_executor, JScript p_jsScript,
        String p_script) {
        executor = p_executor;
        jsScript = p_jsScript;
        script = p_script;
    }

    @Override
    public void run() {
        try {
            if (null != jsScript && null != script
                    && script.length() > 0) {
                jsScript.callJSFunction(script);
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, so a bad script does not throw out of the
            // posted task.
            Log.e("executeScript ERROR!", "onStart(): "
                    + e.getMessage());
        }
    }
}
