// Stand-in for com.seuic.scanner.DecodeInfoCallBack (scanner device SDK): gets each decoded code.
package com.seuic.scanner;

public interface DecodeInfoCallBack {
    void onDecodeComplete(DecodeInfo info);
}
