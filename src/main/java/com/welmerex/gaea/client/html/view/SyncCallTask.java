/*
 * Carries one synchronous call's id, method name and seven string arguments to the main thread.
 * There, run passes them unchanged to the owner's invokeCall. The id is the same key the bridge
 * used for its holder in pendingCalls.
 */
package com.welmerex.gaea.client.html.view;

class SyncCallTask implements Runnable {

    final SyncCallBridge bridge;

    final long callId;

    final String method;

    final String arg1;

    final String arg2;

    final String arg3;

    final String arg4;

    final String arg5;

    final String arg6;

    final String arg7;

    SyncCallTask(SyncCallBridge p_bridge, long p_callId,
        String p_method, String p_arg1, String p_arg2, String p_arg3,
        String p_arg4, String p_arg5, String p_arg6, String p_arg7) {
        bridge = p_bridge;
        callId = p_callId;
        method = p_method;
        arg1 = p_arg1;
        arg2 = p_arg2;
        arg3 = p_arg3;
        arg4 = p_arg4;
        arg5 = p_arg5;
        arg6 = p_arg6;
        arg7 = p_arg7;
    }

    @Override
    public void run() {
        bridge.owner.invokeCall(callId, method, arg1, arg2, arg3, arg4, arg5,
            arg6, arg7);
    }

}
