/*
 * Builds background drawables that switch between two colors by view state.
 */
package com.evsafen.sdk.preview.utils;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

public final class ImageUtils {
	public static final String TAG = "ImageUtils";


	/**
	 * Uses pressed for enabled views that are pressed, selected or checked, and normal for any
	 * other enabled view. The first matching state set wins, so the order of the states matters. A
	 * disabled view matches no state and gets no drawable.
	 */
	public static StateListDrawable createBGSelector(int normal, int pressed) {
		StateListDrawable bg = new StateListDrawable();
		ColorDrawable normalDrawable = new ColorDrawable(normal);
		ColorDrawable pressedDrawable = new ColorDrawable(pressed);
		// View.PRESSED_ENABLED_STATE_SET
		bg.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressedDrawable);
		bg.addState(new int[] { android.R.attr.state_selected, android.R.attr.state_enabled }, pressedDrawable);
		bg.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_enabled }, pressedDrawable);
		// View.ENABLED_STATE_SET
		bg.addState(new int[] { android.R.attr.state_enabled }, normalDrawable);

		return bg;
	}

}
