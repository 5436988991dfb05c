/*
 * A draggable floating widget made of an icon, a text label and a close button, inflated from a
 * layout and wrapped in this LinearLayout. It has three states: Init shows the label, Adsorb
 * collapses to the icon at the right edge, and Scroll is used while dragging. refreshViewPosition
 * picks the icon background for the current state and calls the matching subclass hook, while
 * subclasses supply the positioning and the animated moves between Init and Adsorb.
 * onInterceptTouchEvent marks a drag once the finger moves more than 40 px, after which
 * onTouchEvent follows the finger and snaps the view to the right edge on release. The icon first
 * plays an animated image once, then swaps to a static image and collapses.
 */
package com.garronix.im.btalk.view.floatview;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garronix.im.base.util.Utils;
import com.garronix.im.btalk.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;

import javax.annotation.Nullable;

public abstract class DefaultFloatView extends LinearLayout {
	private static final String TAG = "DefaultFloatView";

	/**
	 * Target left and top in pixels, which subclasses apply as layout margins; onAttachedToWindow
	 * treats 0 as unset.
	 */
	protected int mPointX;
	protected int mPointY;
	/**
	 * Raw screen coordinates at ACTION_DOWN, the origin for the drag threshold.
	 */
	private float mRawX;
	private float mRawY;
	/**
	 * Pixels the finger may move on either axis before the gesture counts as a drag.
	 */
	private static final float MAX_MOVE = 40;


	/**
	 * After a tap expands a collapsed view, it collapses again after 30 seconds if it is still in
	 * Init.
	 */
	private static final int TIME_DELAY_TO_ADSORB = 30 * 1000;
	protected int mScreenWidth;
	protected int mScreenHeight;
	protected RelativeLayout mIconLayout;
	protected RelativeLayout mRootView;
	protected SimpleDraweeView mIconView;
	protected TextView mTextView;
	/**
	 * Set by onInterceptTouchEvent once the threshold is crossed and cleared when the finger
	 * lifts.
	 */
	private boolean mDraging;
	/**
	 * mImageController shows the static icon; mGifController plays the animated icon once.
	 */
	private DraweeController mImageController;
	private DraweeController mGifController;
	private FloatBean mFloatBean;

	private Drawable mCircalDrawable;

	private Drawable mCircalHalfDrawable;

	protected FloatStatus mFloatStatus = FloatStatus.Init;

	private View.OnClickListener mOnClickListener;

	private View.OnClickListener mOnClickCloseListener;

	enum FloatStatus {
		Init, Scroll, Adsorb
	}

	/**
	 * Called by DefaultFloat on resume. Only switches from the animated controller to the static
	 * one; if the static one is already set, nothing changes.
	 */
	public void setIcon() {
		if (mIconView.getController() == mGifController) {
			mIconView.setController(mImageController);
		}
	}

	/**
	 * The refreshViewBy hooks apply the current point for their state; initToAdsorb and
	 * adsorbToInit move between expanded and collapsed over the given milliseconds; closeAnimation
	 * stops a running move and forces the collapsed state.
	 */
	abstract void refreshViewByInit();

	abstract void refreshViewByAdsorb();

	abstract void refreshViewByScroll();

	abstract void initToAdsorb(long duration);

	abstract void adsorbToInit(long duration);

	abstract void closeAnimation();

	public DefaultFloatView(Context context) {
		super(context);
	}

	public DefaultFloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DefaultFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Only this constructor inflates the content and loads the icons; the others leave those
	 * fields unset.
	 */
	public DefaultFloatView(Context context, FloatBean floatBean) {
		super(context);
		init(context, floatBean);
	}

	private void init(Context context, FloatBean floatBean) {
		mFloatBean = floatBean;
		mScreenHeight = Utils.getScreenHeight(context);
		mScreenWidth = Utils.getScreenWidth(context);

		// Inflated with no parent and then added to this view further down.
		mRootView = (RelativeLayout) LayoutInflater.from(context)
			.inflate(R.layout.atom_default_float_view, null, false);
		mIconView = mRootView.findViewById(R.id.atom_ui_float_icon);
		mTextView = (TextView) mRootView.findViewById(R.id.atom_ui_float_text);
		mIconLayout = mRootView.findViewById(R.id.atom_ui_icon_layout);
		mRootView.findViewById(R.id.atom_ui_float_closer).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on close first collapses an expanded view, then forwards to the listener.
				if (mFloatStatus == FloatStatus.Init) {
					initToAdsorb(250);
				}
				if (mOnClickCloseListener != null) {
					mOnClickCloseListener.onClick(v);
				}
			}
		});

		mTextView.setText(mFloatBean.getText());
		mRootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In Adsorb a tap only expands the view and schedules the delayed collapse,
				// removing any pending one first so that only one is queued; the click listener is
				// not called. In Init the view collapses and the tap is forwarded.
				if (mFloatStatus == FloatStatus.Adsorb) {
					adsorbToInit(250);
					HandlerProvider.getMainHandler().removeCallbacks(initToAdsorbRunable);
					HandlerProvider.getMainHandler()
						.postDelayed(initToAdsorbRunable, TIME_DELAY_TO_ADSORB);
				} else {
					if (mFloatStatus == FloatStatus.Init) {
						initToAdsorb(250);
					}
					if (mOnClickListener != null) {
						mOnClickListener.onClick(v);
					}
				}
			}
		});
		addView(mRootView);
		// Needs mIconView, so it runs after the lookups above.
		initControll();
		mCircalDrawable = context.getResources().getDrawable(R.drawable.atom_ui_float_icon);
		mCircalHalfDrawable = context.getResources().getDrawable(R.drawable.atom_ui_float_ohter_icon);

	}

	private Runnable initToAdsorbRunable = new Runnable() {
		@Override
		public void run() {
			// A drag or collapse since scheduling leaves the state not Init, and the run then does
			// nothing.
			if (mFloatStatus != FloatStatus.Init) {
				return;
			}
			initToAdsorb(250);
		}
	};

	private void initControll() {
		ImageRequest request = ImageRequest.fromUri(
			"res://" + getContext().getPackageName() + "/" + R.drawable.atom_ui_img_float);
		mImageController = Fresco.newDraweeControllerBuilder()
			.setImageRequest(request)
			.setOldController(mIconView.getController())
			.setControllerListener(null)
			.build();

		PipelineDraweeControllerBuilder gifBuilder = Fresco.newDraweeControllerBuilder();
		if (!TextUtils.isEmpty(mFloatBean.getIcon())) {
			gifBuilder.setImageRequest(ImageRequest.fromUri(mFloatBean.getIcon()));
		} else {
			gifBuilder.setImageRequest(ImageRequest.fromUri(
				"res://" + getContext().getPackageName() + "/" + R.drawable.atom_ui_gif_float));
		}

		mGifController = gifBuilder
			.setOldController(mIconView.getController())
			.setAutoPlayAnimations(false)
			.setControllerListener(new ControllerListener<ImageInfo>() {
				@Override
				public void onSubmit(String id, Object callerContext) {
				}

				@Override
				public void onFinalImageSet(
					String id,
					@Nullable ImageInfo imageInfo,
					@Nullable Animatable animatable) {
					// A non-animated image gives null and ends here, so the icon stays on this
					// controller and no collapse is triggered from here.
					if (animatable == null) {
						return;
					}

					// The isRunning check keeps a repeated delivery from restarting the loop; only
					// AnimatedDrawable2 reports a loop duration.
					if (!animatable.isRunning() && animatable instanceof AnimatedDrawable2) {
						Log.d(TAG, "onFinalImageSet");
						animatable.start();
						long animatedDrawable2Duration = ((AnimatedDrawable2) animatable)
							.getLoopDurationMs();
						// Posted on this view, so it runs on the UI thread after exactly one loop.
						postDelayed(new Runnable() {
							@Override
							public void run() {
								Log.d(TAG, "setFloatDefaultImageView");
								animatable.stop();
								setFloatDefaultImageView();
								initViewStatus();
							}
						}, animatedDrawable2Duration);
					}
				}

				@Override
				public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
				}

				@Override
				public void onIntermediateImageFailed(String id, Throwable throwable) {
				}

				@Override
				public void onFailure(String id, Throwable throwable) {
				}

				@Override
				public void onRelease(String id) {
				}
			}).build();
		mIconView.setController(mGifController);
	}

	private void setFloatDefaultImageView() {
		mIconView.setController(mImageController);
	}

	private void initViewStatus() {
		if (mFloatStatus == FloatStatus.Init) {
			initToAdsorb(250);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Unset points default to the right edge and two view heights above the bottom: for a
		// 1080x1920 screen and a 300x200 view, x is 780 and y is 1520.
		if (mPointX == 0) {
			mPointX = mScreenWidth - getMeasuredWidth();
		}
		if (mPointY == 0) {
			mPointY = mScreenHeight - getMeasuredHeight() * 2;
		}
		refreshViewPosition();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops the pending collapse so it cannot run after the view leaves the window.
		HandlerProvider.getMainHandler().removeCallbacks(initToAdsorbRunable);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The first event handled during a drag collapses an expanded view at once, without
		// animation.
		if (mFloatStatus == FloatStatus.Init && mDraging) {
			initToAdsorb(0);
		}
		float x = event.getRawX();
		float y = event.getRawY();
		int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_MOVE:
				Log.u("refreshViewByScroll", String.format("%d : %d", mPointX, mPointY));

				mFloatStatus = FloatStatus.Scroll;
				int width = getMeasuredWidth();
				int height = getMeasuredHeight();
				// Centers the view on the finger. With width 300 and x 500, changeX is 350,
				// accepted while the left edge stays above 0 and the right edge stays below the
				// screen width. Y also needs a top below one view height: with height 200 and y
				// 250, changeY is 150 and Y is held.
				int changeX = (int) (x - width / 2);
				int changeY = (int) (y - height / 2);
				if (changeX > 0 && !(x + width / 2 >= mScreenWidth)) {
					mPointX = changeX;
				}
				if (changeY > height && !(y + height / 2 >= mScreenHeight)) {
					mPointY = changeY;
				}
				refreshViewPosition();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// On release after a drag, the view collapses, snaps to the right edge and has its
				// top clamped to the range from 0 to screen height minus view height.
				if (mDraging) {
					mFloatStatus = FloatStatus.Adsorb;
					mPointX = mScreenWidth - getMeasuredWidth();
					if (mPointY < 0) {
						mPointY = 0;
					}
					if (mPointY > mScreenHeight - getMeasuredHeight()) {
						mPointY = mScreenHeight - getMeasuredHeight();
					}
					refreshViewPosition();
					mDraging = false;
				}
				break;
		}
		return super.onTouchEvent(event);
	}

	protected void refreshViewPosition() {
		switch (mFloatStatus) {
			case Init:
				mIconLayout.setBackground(mCircalDrawable);
				refreshViewByInit();
				break;
			case Adsorb:
				mIconLayout.setBackground(mCircalHalfDrawable);
				refreshViewByAdsorb();
				break;
			case Scroll:
				mIconLayout.setBackground(mCircalDrawable);
				refreshViewByScroll();
				break;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		float x = event.getRawX();
		float y = event.getRawY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mRawX = x;
				mRawY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				// startMoveY holds the horizontal distance and endMoveY the vertical one. Example:
				// down at (100,100) and move to (130,145) gives 30 and 45, and 45 > 40 starts a
				// drag.
				float startMoveY = Math.abs(x - mRawX);
				float endMoveY = Math.abs(y - mRawY);
				if (startMoveY > MAX_MOVE || endMoveY > MAX_MOVE) {
					mDraging = true;
					return true;
				}
				break;
		}
		return false;
	}

	public void setClickListener(OnClickListener clickListener) {
		mOnClickListener = clickListener;
	}

	public void setOnClickCloseListener(OnClickListener onClickCloseListener) {
		this.mOnClickCloseListener = onClickCloseListener;
	}

	/**
	 * The screen size is read once in init; the setters change the values used for edge snapping
	 * and bounds.
	 */
	public int getScreenWidth() {
		return mScreenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.mScreenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return mScreenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.mScreenHeight = screenHeight;
	}

	public void setPointX(int pointX) {
		mPointX = pointX;
	}

	public void setPointY(int pointY) {
		mPointY = pointY;
	}
}
