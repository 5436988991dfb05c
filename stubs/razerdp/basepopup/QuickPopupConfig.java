// Stand-in for razerdp.basepopup.QuickPopupConfig (BasePopup library): settings of a popup made by
// QuickPopupBuilder.
package razerdp.basepopup;

import android.view.animation.Animation;

public class QuickPopupConfig {

    int backgroundColor = 0;
    boolean backgroundColorSet;
    Animation showAnimation;
    Animation dismissAnimation;
    boolean allowInterceptTouchEvent = true;

    /** Colour of the popup window's background. */
    public QuickPopupConfig backgroundColor(int color) {
        this.backgroundColor = color;
        this.backgroundColorSet = true;
        return this;
    }

    /** Played on the content when the popup shows. */
    public QuickPopupConfig withShowAnimation(Animation animation) {
        this.showAnimation = animation;
        return this;
    }

    /** Played on the content before the popup closes; a later call replaces an earlier one. */
    public QuickPopupConfig withDismissAnimation(Animation animation) {
        this.dismissAnimation = animation;
        return this;
    }

    /** Whether the popup takes touch events; when false they go to the window below. */
    public QuickPopupConfig allowInterceptTouchEvent(boolean allow) {
        this.allowInterceptTouchEvent = allow;
        return this;
    }
}
