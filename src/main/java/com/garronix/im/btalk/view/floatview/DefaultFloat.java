/*
 * Shows a floating icon view over whichever activity is in front and forwards its taps to React
 * Native JavaScript as device events. show builds one MarginFloatView, registers this object for
 * activity lifecycle callbacks and attaches the view to the given activity's decor view. After
 * that, each resume re-attaches the same view to the resumed activity and each pause detaches it.
 * dismiss unregisters the callbacks, detaches the view and drops it, so the next show builds a
 * fresh one. mDecorView holds the decor that currently hosts the view, or null.
 */
package com.garronix.im.btalk.view.floatview;

import android.app.Activity;
import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.garronix.im.btalk.R;
import com.garronix.im.btalk.util.BaseActivityLifecycleCallbacks;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.obdetro.debugbutton.Utils;
import com.obdetro.watermark.utils.SizeUtil;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.Log;

public class DefaultFloat extends BaseActivityLifecycleCallbacks implements View.OnClickListener {
	private static final String TAG = "DefaultFloat";
	private static final int DEFAULT_FLOAT_WIDTH = 50;
	private static final int DEFAULT_WIDTH = 135;
	private static final int DEFAULT_HEIGHT = 150;

	private MarginFloatView mMarginFloatView;

	private FloatBean mFloatBean;

	private FrameLayout mDecorView;

	private ReactApplicationContext mReactApplicationContext;

	public DefaultFloat(ReactApplicationContext reactApplicationContext) {
		mReactApplicationContext = reactApplicationContext;
	}

	/**
	 * While a view exists, a repeated call only replaces mFloatBean; the shown view keeps the bean
	 * it was built with.
	 */
	public void show(FloatBean floatBean, Activity activity) {
		Log.u(TAG, "show");
		mFloatBean = floatBean;
		if (mMarginFloatView != null) {
			return;
		}
		Application application = ApplicationUtil.getApplication();
		// The view is built on the application context wrapped in an AppCompat theme, not on the
		// activity, so the same instance is not tied to one activity and can move between decor
		// views.
		mMarginFloatView = new MarginFloatView(
			new ContextThemeWrapper(application, R.style.Theme_AppCompat_Light_NoActionBar),
			mFloatBean);
		// This object handles both body and close taps; onClick tells them apart by the tapped
		// view's id.
		mMarginFloatView.setClickListener(this);
		mMarginFloatView.setOnClickCloseListener(this);
		application.registerActivityLifecycleCallbacks(this);
		// firstShow true makes onActivityShowView compute the starting bottom-right margins
		// instead of reusing the view's current layout params.
		onActivityShowView(activity, true);
	}


	public void dismiss() {
		if (mMarginFloatView == null) {
			return;
		}
		Application application = ApplicationUtil.getApplication();
		application.unregisterActivityLifecycleCallbacks(this);
		// Detach before nulling the field, because onActivityDismisView returns early when
		// mMarginFloatView is null.
		onActivityDismisView();
		mMarginFloatView = null;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		onActivityShowView(activity, false);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		onActivityDismisView();
	}

	@Override
	public void onClick(View v) {
		// The close listener is handed the closer view itself, so its id matches here; body taps
		// arrive with the inflated root view and fall to the else branch.
		if (v.getId() == R.id.atom_ui_float_closer) {
			mReactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
				.emit("FloatWindowOnClickCloseEvent", null);
		} else {
			mReactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
				.emit("FloatWindowOnClickEvent", null);
		}
	}


	/**
	 * Example for the first show on a 1080x1920 px screen at density 3: 135 dp is 405 px and 150
	 * dp is 450 px, giving leftMargin 675 and topMargin 1470.
	 */
	private void onActivityShowView(Activity activity, boolean firstShow) {
		mDecorView = Utils.getDecorView(activity.findViewById(android.R.id.content));
		FrameLayout.LayoutParams layoutParams;

		if (firstShow) {
			layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
			int width = SizeUtil.dp2px(activity, DEFAULT_WIDTH);
			int height = SizeUtil.dp2px(activity, DEFAULT_HEIGHT);
			layoutParams.topMargin = mMarginFloatView.getScreenHeight() - height;
			layoutParams.leftMargin = mMarginFloatView.getScreenWidth() - width;
		} else {
			// On later shows the params left from the first addView are reused, so the view keeps
			// its last position; setIcon drops the animated icon if it is still set.
			layoutParams = (FrameLayout.LayoutParams) mMarginFloatView.getLayoutParams();
			mMarginFloatView.setIcon();
		}
		// A view already hosted by this decor is left alone.
		if (mDecorView.indexOfChild(mMarginFloatView) != -1) {
			return;
		}
		// A view can have only one parent and addView throws IllegalStateException otherwise, so
		// it is first taken out of the previous activity's decor.
		ViewParent parent = mMarginFloatView.getParent();
		if (parent != null && parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(mMarginFloatView);
		}
		mDecorView.addView(mMarginFloatView, layoutParams);
	}


	private void onActivityDismisView() {
		if (mDecorView == null || mMarginFloatView == null) {
			return;
		}
		// closeAnimation stops any running slide and forces the collapsed state before the view is
		// removed.
		mMarginFloatView.closeAnimation();
		mDecorView.removeView(mMarginFloatView);
		// Cleared so a second pause or a dismiss after a pause does nothing.
		mDecorView = null;
	}
}
