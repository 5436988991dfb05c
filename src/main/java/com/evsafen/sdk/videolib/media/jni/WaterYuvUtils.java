/*
 * Builds and converts raw YUV 4:2:0 frames in byte arrays: a full-size Y plane followed by an
 * interleaved two-byte chroma plane at quarter size. javaWaterConcat and horizontalConcat place
 * two frames side by side in a new buffer. NV21rotate270ToNV12 turns one frame a quarter turn, and
 * argbIntToNV21Byte builds a frame from packed pixels. The methods share no state.
 */
package com.evsafen.sdk.videolib.media.jni;

/**
 * 视频水印相关
 */
public class WaterYuvUtils {

   /**
    * Implemented in the native library loaded by the static initializer; takes the same arguments
    * as javaWaterConcat.
    */
   public static native byte[] waterConcat(byte[] yuv1, int width1, int height1, byte[] yuv2,
        int width2, int height2);

    /**
     * The output is width1 + height2 wide and height1 tall. Each output row hn gets row hn of the
     * first frame, then column evenWidth2-1-hn of the second frame read top to bottom, so the
     * second frame appears turned counterclockwise. For example, 640x480 beside 480x640 gives
     * 1280x480.
     */
    public static byte[] javaWaterConcat(byte[] yuv1, int width1, int height1, byte[] yuv2,
        int width2, int height2){
        int videoSize = width1 * height1;
        int evenWidth1 = width1 - width1 % 2;
        int evenHeight1 = height1 - height1 % 2;
        int size2 = width2 * height2;
        int evenWidth2 = width2 - width2 % 2;
        int evenHeight2 = height2 - height2 % 2;

        int w = width1 + height2;
        int h = height1;
        int newvideoheight = h;
        int newvideowidth = w;
        int newvideosize = newvideowidth * newvideoheight;

        byte yuv[] = new byte[w * h * 3 /2];

        int cout1 = 0;
        int cout3 = 0;
        for(int hn = 0; hn < evenHeight1; hn++){
            //下面先放第一组视频的yyy
            for(int wn = 0; wn < evenWidth1; wn++){
                yuv[cout3++] = yuv1[wn + (hn * width1)];
                //偶数行每两个Y放一组UV
                if (((cout3) % 2 == 0) && hn % 2 == 0) {
                    //放第一组视频的uvuvuvuv
                    int i = cout1;
                    // Chroma is taken once per two Y bytes and only on even rows, matching 4:2:0
                    // sampling; each source pair is stored with its two bytes swapped.
                    yuv[newvideosize + i +1] = yuv1[videoSize + (wn-wn%2) + (width1 * (hn / 2))];
                    yuv[newvideosize + i] = yuv1[videoSize + (wn-wn%2) + (width1 * (hn / 2)) + 1];
                    cout1 = cout1 + 2;
                }
            }
            //下面再放第2组的yyy，按列倒序取出（旋转）
            int height2h = evenWidth2 - 1 - hn;
            for (int wn = 0; wn < evenHeight2; wn++) {
                // Reading down one column means stepping through the second frame by width2 per
                // byte.
                yuv[cout3++] = yuv2[height2h + (wn * width2)];

                if (((cout3) % 2 == 0) && hn % 2 == 0) {
                    int i = cout1;
                    yuv[newvideosize + i] =
                        yuv2[size2 + (height2h - height2h % 2) + ((wn / 2) * width2) + 1];
                    yuv[newvideosize + i + 1] =
                        yuv2[size2 + (height2h - height2h % 2) + ((wn / 2) * width2)];
                    cout1 = cout1 + 2;
                }
            }
        }

        return yuv;
    }

    static {
        // Runs on first use of the class; if loading fails, UnsatisfiedLinkError leaves even the
        // pure Java methods unusable.
        System.loadLibrary("WaterYuvUtils");
    }

    /**
     * The output height is the smaller even height, so extra rows of the taller frame are dropped.
     * For example, 640x480 with 320x240 puts chroma at 960*240 = 230400 in a 345600-byte array.
     */
    public static byte[] horizontalConcat(byte[] yuv1, int width1, int height1, byte[] yuv2,
        int width2, int height2) {
        int size1 = width1 * height1;
        int evenWidth1 = width1 - width1 % 2;
        int evenHeight1 = height1 - height1 % 2;

        int size2 = width2 * height2;
        int evenWidth2 = width2 - width2 % 2;
        int evenHeight2 = height2 - height2 % 2;

        int h = Math.min(evenHeight1, evenHeight2);

        int newyuvlength = width1 + width2;
        int uvIndex = newyuvlength * h;
        int arraylength = uvIndex * 3 / 2;
        byte[] result = new byte[arraylength];

        int count = 0;
        int step = 2;
        // Each pass writes two Y rows from both frames, then the one chroma row they share.
        for (int i = 0; i < h; i+=step) {
            System.arraycopy(yuv1, i * width1, result, count, evenWidth1);
            count += evenWidth1;
            if (evenWidth2 > 0) {
                System.arraycopy(yuv2, i * width2, result, count, evenWidth2);
                count += evenWidth2;
            }
            System.arraycopy(yuv1, (i + 1) * width1, result, count, evenWidth1);
            count += evenWidth1;
            if (evenWidth2 > 0) {
                System.arraycopy(yuv2, (i + 1) * width2, result, count, evenWidth2);
                count += evenWidth2;
            }

            int line = i >> 1;
            int offsets1 = size1 + line * width1;

            // The first frame's chroma pairs are swapped, while the second frame's chroma row is
            // copied unchanged.
            for (int j = 0; j < evenWidth1; j+=2) {
                result[uvIndex++] = yuv1[offsets1 + j + 1];
                result[uvIndex++] = yuv1[offsets1 + j];
            }
            if (evenWidth2 > 0) {
                System.arraycopy(yuv2, size2 + line * width2, result, uvIndex, evenWidth2);
                uvIndex += evenWidth2;
            }
        }

        return result;
    }

    /**
     * 将NV21数据顺时针旋转270度，并且结果保存为NV12
     */
    public static byte[] NV21rotate270ToNV12(byte[] nv21, int width, int height) {
        // Y columns are read from right to left, each top to bottom, and become output rows, so
        // the result is evenHeight wide.
        int resultIdx = 0;
        int evenWidth = width - width % 2;
        int evenHeight = height - height % 2;
        int len = evenWidth * evenHeight * 3 / 2;
        byte[] result = new byte[len];
        for (int i = evenWidth - 1; i >= 0; i--) {
            for (int j = 0; j < evenHeight; j++) {
                result[resultIdx++] = nv21[j * width + i];
            }
        }
        int size = width * height;
        // Chroma writing starts at width*height. For each pair, starting from the right, the byte
        // at column i goes before the one at column i-1.
        for (int i = width - 1; i >= 0; i -= 2) {
            for (int j = height; j < height / 2 + height; j++) {
                result[size++] = nv21[j * width + i];
                result[size++] = nv21[j * width + i - 1];
            }
        }
        return result;
    }

    /**
     * ARGB转YUV
     */
    public static byte[] argbIntToNV21Byte(int[] rgba, int width, int height) {
        // Alpha is masked off; Y, U and V use fixed-point weights shifted right by 8, then are
        // clamped to 0..255.
        final int frameSize = width * height;
        byte yuv[] = new byte[frameSize * 3 / 2];
        int uindex = frameSize;
        int yIndex = 0;
        int i, j;
        for (i = 0; i < height; i++) {
            for (j = 0; j < width; j++) {
                int pixelIndex = i * width + j;
                int data = rgba[pixelIndex];

                int pixel_R = (data & 0x00ff0000) >> 16;
                int pixel_G = (data & 0x0000ff00) >> 8;
                int pixel_B =  data & 0x000000ff;

                int u = ((-38*pixel_R - 74*pixel_G + 112*pixel_B + 128) >> 8) + 128;
                int v = ((112*pixel_R - 94*pixel_G - 18*pixel_B + 128) >> 8) + 128;
                int y = (( 66*pixel_R + 129*pixel_G + 25*pixel_B + 128) >> 8) + 16;
                yuv[yIndex++] = (byte) Math.max(0, Math.min(y, 255));
                // Chroma is sampled at even rows and even linear index, which is every even column
                // when the width is even; u is stored before v.
                if (i%2 ==0 && pixelIndex%2 == 0) {
                     yuv[uindex++] = (byte) Math.max(0, Math.min(u, 255));
                     yuv[uindex++] = (byte) Math.max(0, Math.min(v, 255));
                }
            }
        }
        return yuv;
    }
}
