// Stand-in for com.wscandit.DecodeCodeInfo (code reading SDK): one code read from an image or the
// camera.
package com.wscandit;

public class DecodeCodeInfo {

    private final String mDecodeResult;

    public DecodeCodeInfo(String decodeResult) {
        this.mDecodeResult = decodeResult;
    }

    /** The text of the code. */
    public String getDecodeResult() {
        return mDecodeResult;
    }
}
