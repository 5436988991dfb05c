// Stand-in for Megvii's megvii.megfaceandroid.MegfaceAttributeQuality (face SDK, not available):
// how sure the detector is of the face, 0 to 1 (android.media.FaceDetector's confidence).
package megvii.megfaceandroid;

public class MegfaceAttributeQuality extends MegfaceAttribute {
    public float quality;
}
