// Stand-in for Megvii's megvii.megfaceandroid.MegfaceAttributeBrightness (face SDK, not
// available): mean and standard deviation of the luma (0-255) inside the face box.
package megvii.megfaceandroid;

public class MegfaceAttributeBrightness extends MegfaceAttribute {
    public float brightness;
    public float std;
}
