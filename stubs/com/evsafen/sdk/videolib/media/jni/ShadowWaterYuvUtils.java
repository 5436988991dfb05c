// Stand-in for libWaterYuvUtils, the native frame joiner behind WaterYuvUtils: a Robolectric shadow
// of waterConcat. The native is the C form of the class's own javaWaterConcat (same arguments,
// same layout: the second frame turned and placed to the right of the first, NV12 out), so the
// shadow does the work through it.
package com.evsafen.sdk.videolib.media.jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WaterYuvUtils.class)
public class ShadowWaterYuvUtils {

    @Implementation
    protected static byte[] waterConcat(byte[] yuv1, int width1, int height1, byte[] yuv2,
                                        int width2, int height2) {
        return WaterYuvUtils.javaWaterConcat(yuv1, width1, height1, yuv2, width2, height2);
    }
}
