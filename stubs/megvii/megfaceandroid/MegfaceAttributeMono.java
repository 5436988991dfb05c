// Stand-in for Megvii's megvii.megfaceandroid.MegfaceAttributeMono (face SDK, not available):
// whether the face is seen in black and white. The stand-in detector never files one.
package megvii.megfaceandroid;

public class MegfaceAttributeMono extends MegfaceAttribute {
    public boolean mono;
}
