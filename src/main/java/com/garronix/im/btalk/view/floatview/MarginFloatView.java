/*
 * Positions the floating view by writing mPointX and mPointY into FrameLayout margins, so it must
 * sit in a FrameLayout such as the decor view DefaultFloat uses. Collapsing slides the view right,
 * then hides the label and pins the icon to the right edge. Expanding shows the label, sets the
 * expanded margins at once and then slides in from the collapsed offset. Both slides call their
 * method again with duration 0 when they end, which applies the final state without animating.
 */
package com.garronix.im.btalk.view.floatview;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.evsafen.sdk.utils.Log;

public class MarginFloatView extends DefaultFloatView {


	public MarginFloatView(Context context) {
		super(context);
	}

	public MarginFloatView(Context context, FloatBean floatBean) {
		super(context, floatBean);
	}

	@Override
	void refreshViewByInit() {
		// Init margins are written by adsorbToInit itself, so this only requests a new layout.
		requestLayout();
	}

	@Override
	void refreshViewByAdsorb() {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
		layoutParams.topMargin = mPointY;
		layoutParams.leftMargin = mPointX;
		Log.u("refreshViewByAdsorb", String.format("%d : %d", mPointX, mPointY));
		requestLayout();
	}

	@Override
	void refreshViewByScroll() {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
		layoutParams.topMargin = mPointY;
		layoutParams.leftMargin = mPointX;
		Log.u("refreshViewByScroll", String.format("%d : %d", mPointX, mPointY));

		requestLayout();
	}

	@Override
	void initToAdsorb(long duration) {
		// A duration of 0 or less applies the end state at once: closeAnimation sets Adsorb and
		// the new point, and refreshViewPosition writes the margins.
		if (duration <= 0) {
			closeAnimation();
			refreshViewPosition();
			return;
		}
		// Slides by label width minus half the icon width: a 200 px label and a 100 px icon give
		// 150 px to the right.
		TranslateAnimation translateAnimation = new TranslateAnimation(
			0,
			mTextView.getWidth() - mIconLayout.getWidth() / 2,
			0,
			0);
		translateAnimation.setDuration(duration);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.d("MarginFloatView", "onAnimationEnd");
				initToAdsorb(0);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		startAnimation(translateAnimation);
	}

	@Override
	void closeAnimation() {
		Animation animation = getAnimation();
		if (animation != null) {
			Log.d("MarginFloatView", "closeAnimation");
			clearAnimation();
		}
		// Collapsed x keeps only the icon on screen, for example 1080 - 100 = 980. y keeps the
		// current top margin. This method writes no margins; initToAdsorb follows it with
		// refreshViewPosition.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
		mFloatStatus = FloatStatus.Adsorb;
		if (mTextView.getVisibility() != View.GONE) {
			mTextView.setVisibility(GONE);
		}
		mPointX = mScreenWidth - mIconLayout.getWidth();
		mPointY = layoutParams.topMargin;
	}

	@Override
	void adsorbToInit(long duration) {
		if (mTextView.getVisibility() == View.GONE) {
			mTextView.setVisibility(View.VISIBLE);
		}

		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
		mFloatStatus = FloatStatus.Init;
		// Example: 1080 - (200 + 50) = 830. Margins are written here because the Init hook only
		// requests layout.
		mPointX = mScreenWidth - (mTextView.getWidth() + mIconLayout.getWidth() / 2);
		mPointY = layoutParams.topMargin;
		layoutParams.topMargin = mPointY;
		layoutParams.leftMargin = mPointX;
		Log.u("refreshViewByAdsorb", String.format("%d : %d", mPointX, mPointY));

		refreshViewPosition();
		if (duration <= 0) {
			return;
		}
		// With the margins already at 830, starting 150 px right puts the view at 980, the
		// collapsed position, so it appears to grow out of the icon.
		TranslateAnimation translateAnimation = new TranslateAnimation(
			mTextView.getWidth() - mIconLayout.getWidth() / 2,
			0,
			0,
			0);
		translateAnimation.setDuration(duration);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.d("MarginFloatView", "onAnimationEnd");
				// At the end, adsorbToInit(0) sets the same margins again without animating.
				adsorbToInit(0);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		startAnimation(translateAnimation);
	}
}
