// Stand-in for Megvii's megvii.megfaceandroid.MegfaceAttributeEyeStatus (face SDK, not
// available). android.media.FaceDetector does not see eyes open or shut, so the stand-in detector
// never files one.
package megvii.megfaceandroid;

public class MegfaceAttributeEyeStatus extends MegfaceAttribute {
    public int leftEye;
    public int rightEye;
}
