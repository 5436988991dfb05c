// Stand-in for Megvii's megvii.megfaceandroid.types.MegfaceImage (face SDK for their devices, not
// available): a camera frame in NV21 with its size.
package megvii.megfaceandroid.types;

public class MegfaceImage {
    public byte[] image;
    public int width;
    public int height;

    public MegfaceImage(byte[] image, int width, int height) {
        this.image = image;
        this.width = width;
        this.height = height;
    }
}
