// Stand-in for Megvii's megvii.megfaceandroid.MegfaceAttribute (face SDK, not available): one
// measured property of a face, filed in MegfaceFace.attributes under its type.
package megvii.megfaceandroid;

public abstract class MegfaceAttribute {
    public enum MegfaceAttributeType {
        QUALITY, EYESTATUS, BRIGHTNESS, MONO
    }
}
