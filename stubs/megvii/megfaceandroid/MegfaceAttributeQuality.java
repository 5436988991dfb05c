// Stand-in for Megvii's megvii.megfaceandroid.MegfaceAttributeQuality (face SDK, not available):
// how sure the detector is of the face, 0 to 1 (the stand-in's skin share of the face box).
package megvii.megfaceandroid;

public class MegfaceAttributeQuality extends MegfaceAttribute {
    public float quality;
}
