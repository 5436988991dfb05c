// Stand-in for razerdp.basepopup.BasePopupWindow (BasePopup library): hands on to
// android.widget.PopupWindow. The content view is inflated from the layout; showPopupWindow(x, y)
// places the popup with its centre at (x, y) of the window and plays the show animation; dismiss
// plays the dismiss animation first.
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public class BasePopupWindow {

    private final Context mContext;
    private final View mContentView;
    private final PopupWindow mPopupWindow;
    private final Animation mShowAnimation;
    private final Animation mDismissAnimation;
    private boolean mDismissing;

    BasePopupWindow(Context context, int layoutId, QuickPopupConfig config) {
        this.mContext = context;
        // Inflated into a throwaway parent so that the layout's own size attributes are kept.
        this.mContentView = LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
        this.mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.mShowAnimation = config.showAnimation;
        this.mDismissAnimation = config.dismissAnimation;
        if (config.backgroundColorSet) {
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(config.backgroundColor));
        }
        mPopupWindow.setTouchable(config.allowInterceptTouchEvent);
        mPopupWindow.setOutsideTouchable(config.allowInterceptTouchEvent);
    }

    public Context getContext() {
        return mContext;
    }

    public View getContentView() {
        return mContentView;
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    /** Shows the popup centred on (x, y) in window coordinates. */
    public void showPopupWindow(int x, int y) {
        View parent = windowView();
        if (parent == null) {
            return;
        }
        mContentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = mContentView.getMeasuredWidth();
        int height = mContentView.getMeasuredHeight();
        mContentView.clearAnimation();
        mDismissing = false;
        mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x - width / 2, y - height / 2);
        if (mShowAnimation != null) {
            mContentView.startAnimation(mShowAnimation);
        }
    }

    public void dismiss() {
        dismiss(true);
    }

    /** With enableAnim and a dismiss animation, the popup closes when the animation ends. */
    public void dismiss(boolean enableAnim) {
        if (!mPopupWindow.isShowing() || mDismissing) {
            return;
        }
        if (enableAnim && mDismissAnimation != null) {
            mDismissing = true;
            mDismissAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mDismissing = false;
                    mPopupWindow.dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mContentView.startAnimation(mDismissAnimation);
        } else {
            mPopupWindow.dismiss();
        }
    }

    private View windowView() {
        Context context = mContext;
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return ((Activity) context).getWindow().getDecorView();
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
