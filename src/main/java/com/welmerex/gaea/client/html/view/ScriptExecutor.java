/*
 * Queues a script to run on the main thread. The page's JScript is read at call time and handed,
 * with the script, to a ScriptRunnable.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.util.GaeaUtils;

class ScriptExecutor {

    final ExmobiWebView owner;

    ScriptExecutor(ExmobiWebView p_owner) {
        owner = p_owner;
    }

    /**
     * 执行JS脚本
     * 
     * @param script
     *            : 执行的脚本
     */
    public void executeScript(String script) {
        JScript js = owner.getPage().script;
        GaeaUtils.mainHandler.post(new ScriptRunnable(
            this, js, script));
    }
}
