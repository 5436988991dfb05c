// Stand-in for Megvii's megvii.megfaceandroid.MegfaceFace (face SDK, not available): one face
// found in a frame - box in image pixels, head pose in degrees, attributes, track id.
package megvii.megfaceandroid;

import android.graphics.Rect;

import java.util.HashMap;
import java.util.Map;

public class MegfaceFace {

    public static class Pose {
        public float roll;
        public float pitch;
        public float yaw;
    }

    public int trackID;
    public Rect rect;
    public Pose pose;
    public Map<MegfaceAttribute.MegfaceAttributeType, MegfaceAttribute> attributes = new HashMap<>();
}
