// Stand-in for razerdp.util.SimpleAnimationUtils (BasePopup library): ready-made popup animations.
package razerdp.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class SimpleAnimationUtils {

    private static final long DEFAULT_DURATION = 300;

    /** Fades in (0 to 1) when in is true, fades out (1 to 0) otherwise. */
    public static Animation getDefaultAlphaAnimation(boolean in) {
        AlphaAnimation animation = in ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        animation.setDuration(DEFAULT_DURATION);
        return animation;
    }
}
