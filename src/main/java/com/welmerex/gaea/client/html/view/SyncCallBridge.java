/*
 * Gives page JavaScript a blocking call into Java. callRetStr registers a holder under the call id
 * in the owner's pendingCalls and posts a SyncCallTask to the main thread. It then waits up to
 * 2000 ms on the holder and returns its retValue.
 */
package com.welmerex.gaea.client.html.view;

import android.util.Log;

import com.welmerex.gaea.client.util.GaeaUtils;

/**
 * 
 *         作用：类JavaScriptInterface的含义，调用WEB4A-JS同步方法接口的作用是：WEB4A端提供JS同步调用接口， 让JS可以调用WEB4A的java方法
 */
class SyncCallBridge {

    final ExmobiWebView owner;

    SyncCallBridge(ExmobiWebView p_owner) {
        owner = p_owner;
    }

    public String callRetStr(String method, long id, String param1,
        String param2,
        String param3, String param4, String param5,
        String param6, String param7) {
        Log.i("webviewtest", "HtmlView----call_retStr called"
                + ", thread = "
                + Thread.currentThread().getId());

        ReturnValueHolder holder = new ReturnValueHolder();

        owner.pendingCalls.put(id, holder);
        // Posting while holding the holder's monitor means main-thread code that synchronizes on
        // the holder cannot run until wait releases it. So a reply cannot be signalled before the
        // wait starts. Callers must not be on the main thread, where the task could run only after
        // the wait times out.
        synchronized (holder) {
            GaeaUtils.mainHandler.post(new SyncCallTask(
                this, id, method, param1, param2,
                param3, param4, param5, param6, param7));

            Log.i("webviewtest",
                "HtmlView----call_retStr start wait return value ...");
            try {
                // 超时2s就算返回
                holder.wait(2000);
            } catch (Exception e) {
                Log.e("webviewtest",
                    "HtmlView----call_retStr wait occur exception "
                            + e);

            } finally {
                owner.pendingCalls.remove(id);
            }

            Log.i("webviewtest",
                "HtmlView----call_retStr wait finished, value is "
                        + holder.retValue);

        }

        return holder.retValue;
    }
}
