// Stand-in for iFlytek's com.iflytek.cloud.InitListener (speech SDK, not available): code 0 means
// the synthesizer is ready.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
