// Stand-in for OPPO's com.coloros.mcssdk.callback.PushAdapter (push service, not available): the
// callbacks of PushManager; override the ones wanted.
package com.coloros.mcssdk.callback;

public class PushAdapter {
    /** code 0: registered, s is the registration id; otherwise s says what failed. */
    public void onRegister(int code, String s) {
    }
}
