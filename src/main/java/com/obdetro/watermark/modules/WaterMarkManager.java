/*
 * A single shared manager holds the watermark text, a hidden flag and one drawable shared by all
 * activities. It adds a layout, with that drawable as its background, into each activity's content
 * view, or removes it. Once registered, a lifecycle callback applies the current flag every time
 * an activity starts. The drawable reads the text through a listener when it draws, so a new
 * setWaterMark value appears on the next redraw, which refresh triggers. A watermark is detected
 * by finding R.id.watermark_iv in the content view.
 */
package com.obdetro.watermark.modules;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdetro.watermark.utils.SizeUtil;
import com.evsafen.sdk.utils.ApplicationUtil;

import watermark_module.R;

public class WaterMarkManager {

    private static final String TAG = "WaterMarkManager";

    /**
     * Created when the class loads. The field initializers below read resources through
     * ApplicationUtil.getApplication(), so the application must be set by then.
     */
    private final static WaterMarkManager ourInstance = new WaterMarkManager();

    /**
     * Non-null only while this class has the callbacks registered; registerWaterMark uses it to
     * avoid registering twice.
     */
    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks;

    /**
     * Starts hidden, so nothing is added until the flag is cleared.
     */
    private boolean isHidden = true;

    private String mWaterMark = "";

    private WaterMarkDrawable mWaterMarkDrawable = new WaterMarkDrawable(ApplicationUtil.getApplication().getResources()
            .getColor(R.color.atom_ui_watermark_color));


    public static WaterMarkManager getInstance() {
        return ourInstance;
    }

    private WaterMarkManager() {
        // The default text size is 12dp, converted to pixels for the current screen density.
        mWaterMarkDrawable.setTextSize(SizeUtil.dp2px(ApplicationUtil.getApplication(), 12f));
        mWaterMarkDrawable.setGetValueLisenter(new WaterMarkDrawable.GetValueLisenter() {
            @Override
            public String getValue() {
                // A null mark is drawn as "".
                if (mWaterMark == null) return "";
                return mWaterMark;
            }
        });
    }

    /**
     * 注册水印
     */
    public void registerWaterMark(Application application) {
        // A repeated call does nothing, so both initWater and hiddenWaterMark can call this safely
        // in any order.
        if (mActivityLifecycleCallbacks != null) {
            android.util.Log.d(TAG, "已经注册过了");
            return;
        }
        mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The flag is read when each activity starts, so an activity returning to the
                // front gains or loses the view to match the current state.
                if (!isHidden) {
                    addWaterMarkView(activity);
                } else {
                    removeWaterMark(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }


            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };
        application.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);

    }

    public void unregisterWaterMark(Application application) {
        if (mActivityLifecycleCallbacks != null) {
            // Clearing the field lets a later registerWaterMark register again. Activities already
            // carrying the view keep it.
            application.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
            mActivityLifecycleCallbacks = null;
        }
    }

    /**
     * Both hiding and showing keep the callbacks registered, so activities below that still carry
     * a watermark drop it when they start again. The given, already started activity is updated
     * directly. With a null activity only the state and registration change.
     */
    public void hiddenWaterMark(boolean isHidden, Activity activity) {
        this.isHidden = isHidden;
        // Makes sure the callbacks are registered, even when initWater found the watermark
        // disabled.
        registerWaterMark(ApplicationUtil.getApplication());
        if (activity == null) {
            android.util.Log.d(TAG, "hidden error,activity is null");
            return;
        }
        if (isHidden) {
            removeWaterMark(activity);
        } else {
            addWaterMarkView(activity);
        }

    }

    private void removeWaterMark(Activity activity) {
        if (activity == null) {
            return;
        }
        ViewGroup group = (ViewGroup) activity.findViewById(android.R.id.content);
        View markContainer = group.findViewById(R.id.watermark_iv);
        if (markContainer != null) {
            // The parent of watermark_iv is removed, which takes out the container that
            // addWaterMarkView added to the content group.
            group.removeView((View) markContainer.getParent());
        }
    }

    private void addWaterMarkView(Activity activity) {
        if (activity == null) {
            return;
        }
        ViewGroup group = (ViewGroup) activity.findViewById(android.R.id.content);
        View markContainer = group.findViewById(R.id.watermark_iv);
        // This check ensures repeated starts add at most one watermark to an activity.
        if (markContainer == null) {
            // Inflated without a root, so addView gives it the group's default layout params.
            View markView = LayoutInflater.from(activity).inflate(R.layout.atom_ui_view_watermark_layout, null, false);
            markView.setBackground(mWaterMarkDrawable);
            group.addView(markView);
        }
    }

    public void setWaterMark(String mark) {
        this.mWaterMark = mark;
    }

    public void setColor(int color) {
        mWaterMarkDrawable.setColor(color);
    }

    public void setTextSize(int spSize) {
        // The value is converted with dp2px, the same as the 12 default in the constructor.
        mWaterMarkDrawable.setTextSize(SizeUtil.dp2px(ApplicationUtil.getApplication(), spSize));
    }

    public boolean getHidden() {
        return this.isHidden;
    }

    public String getWaterMarker() {
        return mWaterMark;
    }

    public void setHidden(boolean isHidden) {
        // Only the flag changes; no view is touched and nothing is registered. If callbacks are
        // registered, it takes effect at the next onActivityStarted.
        this.isHidden = isHidden;
    }

    /**
     * 刷新水印
     */
    public void refresh(Activity activity) {
        if (activity == null) {
            return;
        }
        ViewGroup group = (ViewGroup) activity.findViewById(android.R.id.content);
        View markContainer = group.findViewById(R.id.watermark_iv);
        if (markContainer != null) {
            // Invalidating makes the drawable redraw with the text its listener returns now.
            markContainer.invalidate();
            markContainer.requestLayout();
        }
    }

    public boolean hasWaterMarker(Activity activity) {
        if (activity == null) {
            return false;
        }
        ViewGroup group = (ViewGroup) activity.findViewById(android.R.id.content);
        // Returns false when the activity has no content view yet.
        if (group == null) return false;
        View markContainer = group.findViewById(R.id.watermark_iv);
        return markContainer != null;
    }

}
