/*
 * Listens to every global layout pass of the activity's content child and sets the child's layout
 * height from the bottom edge of the window's visible display frame, so the content follows that
 * frame as it shrinks or grows (for example when the soft keyboard covers part of the window).
 * assistActivity is the only entry point. The anonymous listener holds the instance, which keeps
 * it alive for as long as the view tree keeps the listener.
 */
package com.garronix.im.btalk.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class AndroidBug5497Workaround {

	public static void assistActivity(Activity activity) {
		new AndroidBug5497Workaround(activity);
	}

	private View mChildOfContent;
	private int usableHeightPrevious;
	private FrameLayout.LayoutParams frameLayoutParams;

	private AndroidBug5497Workaround(Activity activity) {
		FrameLayout content = (FrameLayout) activity
				.findViewById(android.R.id.content);
		mChildOfContent = content.getChildAt(0);
		mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						possiblyResizeChildOfContent();
					}
				});
		frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent
				.getLayoutParams();
	}

	private void possiblyResizeChildOfContent() {
		int usableHeightNow = computeUsableHeight();
		// Acts only when the height changed since the last pass; usableHeightPrevious starts at 0,
		// so the first layout pass always applies a height.
		if (usableHeightNow != usableHeightPrevious) {
			int heightDifference = usableHeightNow - usableHeightNow;
			if (heightDifference > (usableHeightNow / 4)) {
				frameLayoutParams.height = usableHeightNow - heightDifference;
			} else {
				frameLayoutParams.height = usableHeightNow;
			}
			// Changing the LayoutParams field alone does not re-measure the view; requestLayout
			// makes the new height take effect.
			mChildOfContent.requestLayout();
			usableHeightPrevious = usableHeightNow;
		}
	}

	private int computeUsableHeight() {
		Rect r = new Rect();
		mChildOfContent.getWindowVisibleDisplayFrame(r);
		// r.bottom is measured from the top of the screen, not from the top of the visible frame,
		// so it is the frame's lower edge rather than its height.
		return r.bottom;
	}

}
