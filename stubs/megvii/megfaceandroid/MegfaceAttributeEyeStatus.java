// Stand-in for Megvii's megvii.megfaceandroid.MegfaceAttributeEyeStatus (face SDK, not
// available). The stand-in detector does not see eyes open or shut, so it never files one.
package megvii.megfaceandroid;

public class MegfaceAttributeEyeStatus extends MegfaceAttribute {
    public int leftEye;
    public int rightEye;
}
