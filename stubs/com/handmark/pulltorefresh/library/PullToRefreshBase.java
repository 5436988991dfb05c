// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase (pull-to-refresh library): a
// layout that wraps one scrolling view. Dragging down while the view is scrolled to its start, or
// up while at its end, by more than a threshold calls OnRefreshListener2 once, as the Mode allows;
// onRefreshComplete ends the refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Share of the finger's travel that moves the content. */
    private static final float FRICTION = 2.0f;
    /** Pull (content travel) in dp that starts a refresh. */
    private static final int REFRESH_THRESHOLD_DP = 64;

    public enum Mode {
        DISABLED(0x0),
        PULL_FROM_START(0x1),
        PULL_FROM_END(0x2),
        BOTH(0x3),
        MANUAL_REFRESH_ONLY(0x4);

        private final int mIntValue;

        Mode(int value) {
            mIntValue = value;
        }

        /** The mode with the given int value; PULL_FROM_START for any other value. */
        public static Mode mapIntToValue(final int modeInt) {
            for (Mode value : Mode.values()) {
                if (modeInt == value.getIntValue()) {
                    return value;
                }
            }
            return getDefault();
        }

        static Mode getDefault() {
            return PULL_FROM_START;
        }

        int getIntValue() {
            return mIntValue;
        }

        boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private Mode mMode = Mode.getDefault();
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mRefreshing;

    private final int mTouchSlop;
    private float mInitialY;
    private float mLastY;
    private boolean mBeingDragged;
    private boolean mPullingStart;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the wrapped view is scrolled to its start, so that a pull down can begin. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the wrapped view is scrolled to its end, so that a pull up can begin. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        if (mode != null) {
            mMode = mode;
        }
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        mRefreshableView.setTranslationY(0);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (!canPull()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = mLastY = event.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mLastY;
                if (Math.abs(dy) > mTouchSlop) {
                    if (dy > 0 && mMode.showHeaderLoadingLayout() && isReadyForPullStart()) {
                        mBeingDragged = true;
                        mPullingStart = true;
                        mLastY = event.getY();
                    } else if (dy < 0 && mMode.showFooterLoadingLayout() && isReadyForPullEnd()) {
                        mBeingDragged = true;
                        mPullingStart = false;
                        mLastY = event.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
            default:
                break;
        }
        return mBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!canPull()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = mLastY = event.getY();
                return mBeingDragged;
            case MotionEvent.ACTION_MOVE:
                if (mBeingDragged) {
                    mLastY = event.getY();
                    mRefreshableView.setTranslationY(pulled());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    float travel = Math.abs(pulled());
                    mRefreshableView.setTranslationY(0);
                    float threshold = REFRESH_THRESHOLD_DP * getResources().getDisplayMetrics().density;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && travel >= threshold) {
                        startRefresh(mPullingStart);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private float pulled() {
        float travel = (mLastY - mInitialY) / FRICTION;
        return mPullingStart ? Math.max(0, travel) : Math.min(0, travel);
    }

    private boolean canPull() {
        return !mRefreshing && mMode != Mode.DISABLED && mMode != Mode.MANUAL_REFRESH_ONLY;
    }

    private void startRefresh(boolean fromStart) {
        mRefreshing = true;
        if (mOnRefreshListener2 != null) {
            if (fromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }
}
