/*
 * Keeps one shared object that puts a floating debug button on resumed activities and answers
 * typed config lookups backed by ConfigManager. initialize must run first: it holds the
 * application weakly, opens the default shared preferences, registers lifecycle callbacks,
 * initializes ConfigManager and builds the FloatView. The callbacks add the button to each resumed
 * activity's decor view and remove it again on pause. Activities registered in mConfigMap and the
 * two settings screens are skipped. Online configs load through ConfigManager, and get converts
 * the stored string for the project's selected build type to the type of the default value.
 */
package com.obdetro.debugbutton;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.obdetro.debugbutton.config.ConfigLoadingListener;
import com.obdetro.debugbutton.config.ConfigManager;
import com.obdetro.debugbutton.config.ConfigModel;
import com.obdetro.debugbutton.surface.FloatView;
import com.evsafen.GlobalEnv;
import com.evsafen.sdk.utils.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class DebugButton {

    private WeakReference<Application> mApplicationWeakReference;

    /**
     * Maps a display name to the activity it opens, and online project IDs map to a null activity.
     * It is created in initialize, so registering before that throws a NullPointerException. It is
     * package-private.
     */
    Map<String, Class<? extends Activity>> mConfigMap;
    /**
     * Created lazily in addOnConfigChangeListener and holds one listener per project ID, so a
     * later add replaces an earlier one.
     */
    private Map<String, OnConfigChangeListener> mOnConfigChangeListenerMap;

    private FloatView mFloatView;

    /**
     * Load strategies passed to ConfigManager.loadConfig. With LOAD_INSTANTLY the cached config
     * file is read before the network fetch, and any value other than these two makes
     * registerOnlineConfig return without loading.
     */
    public static final int LOAD_INSTANTLY = 0;
    public static final int LOAD_STRICTLY = 2;

    /**
     * Preference key that keeps the hidden state across launches; initialize reads it back.
     */
    public static final String HIDE_KEY = "debug_button_hide_for_monkey_test";

    private SharedPreferences mHideSP;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static DebugButton instance = new DebugButton();

    public static DebugButton getInstance() {
        return instance;
    }

    private DebugButton() {
    }

    /**
     * 初始化入口。必须首先调用
     */
    public void initialize(Application application) {
        // A weak reference, so getApplication returns null once the Application is no longer
        // reachable.
        this.mApplicationWeakReference = new WeakReference<>(application);
        mHideSP = PreferenceManager.getDefaultSharedPreferences(application.getApplicationContext());
        mConfigMap = new HashMap<>();
        application.registerActivityLifecycleCallbacks(createActivityLifecycleCallback());
        ConfigManager.getInstance().init(application);

        mFloatView = new FloatView(new ContextThemeWrapper(application.getApplicationContext(), R.style.Theme_AppCompat_Light_NoActionBar));
        // Ratio 0.2 places the button one fifth of the way down from the top.
        mFloatView.setPosition(0.2f, true);

        // Reapplies a hide flag that a previous run stored.
        if (isHideDebugButtonForMonkeyTest()) {
            hideDebugButtonForMonkeyTest(true);
        }
    }

    /**
     * 设置调试按钮的显示位置
     *
     * @param ratio   调试按钮在y轴上的位置，范围在[0-1]之间,0为顶部1为底部
     * @param animate 是否开启动画
     */
    public void setDebugButtonPosition(float ratio, boolean animate) {
        mFloatView.setPosition(ratio, animate);
    }

    /**
     * 注册需要整体加载的Config的页面。
     *
     * @param name         Config的名字。name确定了调试面板的列表中显示的名字
     * @param activityType 继承了Activity的类。
     */
    public void registerActivityConfig(String name, Class<? extends Activity> activityType) {
        // A null type or a null or empty name is ignored silently.
        if (activityType == null || name == null || name.isEmpty()) {
            return;
        }
        mConfigMap.put(name, activityType);//config名字不能重复，不然会被覆盖
    }

    /**
     * 通过projectId网络到远端加载最新配置
     *
     * @param projectID 工程名，用于获取远端配置文件
     */
    public void registerOnlineConfig(String projectID) {
        registerOnlineConfig(projectID, null, LOAD_INSTANTLY);
    }

    /**
     * 通过projectId网络到远端加载最新配置
     *
     * @param projectID 工程名，用于获取远端配置文件
     * @param listener  配置获取成功与失败时的回调监听器
     */
    public void registerOnlineConfig(String projectID, ConfigLoadingListener listener) {
        registerOnlineConfig(projectID, listener, LOAD_INSTANTLY);
    }

    /**
     * 通过projectId网络到远端加载最新配置
     *
     * @param projectID 工程名，用于获取远端配置文件
     * @param listener  配置获取成功与失败时的回调监听器
     * @param strategy  配置的读取策略
     */
    public void registerOnlineConfig(final String projectID, ConfigLoadingListener listener, int strategy) {
        // An empty or null ID does nothing, and the listener is not called.
        if (TextUtils.isEmpty(projectID)) {
            return;
        }

        if (strategy != LOAD_INSTANTLY && strategy != LOAD_STRICTLY) {
            return;
        }

        // A project that is already loaded skips the network, and the caller's listener succeeds
        // at once.
        if (ConfigManager.getInstance().getConfigData().get(projectID) != null) {
            if (listener != null) {
                listener.onSuccess();
            }
            return;
        }

        // The caller's listener is passed before the internal one, so it is told of success before
        // the project ID is added to mConfigMap. The null value never matches an activity class in
        // shouldShowButton.
        ConfigManager.getInstance().loadConfig(projectID, strategy, listener, new ConfigLoadingListener() {
            @Override
            public void onSuccess() {
                mConfigMap.put(projectID, null);
            }

            @Override
            public void onFailure(String failMsg) {
            }
        });

    }

    /**
     * 已注册的配置在点击调试按钮时会自动显示，此处配置的回调会在双击按钮时回调，且不显示调试面板。
     */
    public void setDoubleClickListener(View.OnClickListener mOnDoubleClickListener) {
        this.mFloatView.mOnDoubleClickListener = mOnDoubleClickListener;
    }

    /**
     * 去除双击的回调监听
     */
    public void removeDoubleClickListener() {
        this.mFloatView.mOnDoubleClickListener = null;
    }

    /**
     * Returns defaultValue in the product environment, when the project is not loaded, or when the
     * selected build type has no values. Otherwise the stored string is parsed by the default's
     * type: with default 5 and stored "12" the result is Integer 12, and "abc" throws
     * NumberFormatException. A null default always gives null.
     */
    public <T> T get(final String projectID, String keyName, T defaultValue) {
        if (GlobalEnv.isProduct()) {
            return defaultValue;
        }
        T resultValue;
        String stringValue;
        try {
            ConfigManager configManager = ConfigManager.getInstance();
            ConfigModel configModel = configManager.getConfigData().get(projectID);

            if (null == configModel) {
                if (!GlobalEnv.isProduct()) {
                    Log.i("DebugButton", String.format("(key : %s)未找到该projectID(%s),返回原值%s", keyName, projectID, defaultValue));
                }
                return defaultValue;
            }

            String currentBuildType = configManager.getCurrentBuildTypeMap().get(projectID);
            if (currentBuildType == null) {
                // ConfigManager.loadConfig sets "dev" for projects without a selection, so this
                // fallback applies only when get runs before any load.
                currentBuildType = "release"; //默认用release的值
            }

            if (configModel.mBuildTypeNameAndValues.get(currentBuildType) == null) {
                return defaultValue;
            }
            // Null when the key is missing, which later returns defaultValue.
            stringValue = configModel.mBuildTypeNameAndValues.get(currentBuildType).get(keyName);
            if (!GlobalEnv.isProduct()) {
                Log.i("DebugButton", String.format("(key : %s)当前配置为%s,返回值为%s", keyName, currentBuildType, stringValue));
            }
        } catch (SecurityException e) {
            Log.e("DebugButton", e.getMessage(), e);
            // Here the result is null, not defaultValue.
            return null;
        }
        if (defaultValue == null) {
            resultValue = null;
        } else if (stringValue == null) {
            resultValue = defaultValue;
        } else if (defaultValue instanceof Byte) {
            resultValue = (T) Byte.valueOf(stringValue);
        } else if (defaultValue instanceof Short) {
            resultValue = (T) Short.valueOf(stringValue);
        } else if (defaultValue instanceof Integer) {
            resultValue = (T) Integer.valueOf(stringValue);
        } else if (defaultValue instanceof Float) {
            resultValue = (T) Float.valueOf(stringValue);
        } else if (defaultValue instanceof Double) {
            resultValue = (T) Double.valueOf(stringValue);
        } else if (defaultValue instanceof String) {
            resultValue = (T) stringValue;
        } else if (defaultValue instanceof Boolean) {
            // Boolean.valueOf yields true only for "true", ignoring case, so "yes" gives false.
            resultValue = (T) Boolean.valueOf(stringValue);
        } else {
            // Types such as Long or Character reach this branch.
            throw new RuntimeException("Can not return custom value except basic type");
        }

        return resultValue;
    }

    /**
     * 监听Activity生命周期，控制调试按钮在需要的Activity中显示或隐藏
     */
    private Application.ActivityLifecycleCallbacks createActivityLifecycleCallback() {
        return new Application.ActivityLifecycleCallbacks() {
            // Holds the decor view of the last activity that showed the button, so the matching
            // pause can remove the button from it.
            private FrameLayout mDecorView;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (shouldShowButton(activity)) {
                    mDecorView = Utils.getDecorView(activity.findViewById(android.R.id.content));
                    // The button is attached at the top-left with wrap-content size, and the same
                    // FloatView instance moves between activities.
                    mDecorView.addView(mFloatView, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            Gravity.TOP | Gravity.LEFT));
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // The pausing activity is not checked, so removal targets whatever decor view the
                // last qualifying resume stored.
                if (mDecorView != null && mFloatView != null) {
                    mDecorView.removeView(mFloatView);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };
    }

    /**
     * 查看当前Activity是否需要显示调试按钮
     *
     * @param activity
     * @return 返回true显示，false隐藏
     */
    private boolean shouldShowButton(Activity activity) {
        //GlobalSettingActivity确实没有注册在configmap里面，所以判断了一下。
        //ConfigActivity也没有注册在map里，所以判断了一下。
        return !(activity instanceof GlobalSettingActivity || activity instanceof ConfigActivity) && (mConfigMap == null || !mConfigMap.containsValue(activity.getClass()));
    }

    /**
     * 获取Application对象。
     */
    Application getApplication() {
        // Null before initialize or after the Application is collected.
        return mApplicationWeakReference == null ? null : mApplicationWeakReference.get();
    }

    //set prefix to differentiate multiple projects

    /**
     * @param OnConfigChangeListener Callback after the config list changed.
     * @param projectId              for differentiating multiple projects
     */
    public void addOnConfigChangeListener(String projectId, OnConfigChangeListener OnConfigChangeListener) {
        if (mOnConfigChangeListenerMap == null) {
            mOnConfigChangeListenerMap = new HashMap<>();
        }
        // A null listener is stored as-is, and dispatch then skips it.
        mOnConfigChangeListenerMap.put(projectId, OnConfigChangeListener);
    }

    //prefix in fact is project prefixName
    void dispatchOnConfigChangeListener(String prefix, Map<String, String> configMap) {
        if (mOnConfigChangeListenerMap != null) {
            // The prefix must equal the project ID given to addOnConfigChangeListener, or nothing
            // is called.
            OnConfigChangeListener listener = mOnConfigChangeListenerMap.get(prefix);
            if (listener != null) {
                listener.onConfigChange(configMap);
            }
        }
    }

    /**
     * after config change, this callback will be invoked.
     */
    public interface OnConfigChangeListener {
        void onConfigChange(Map<String, String> configMap);
    }

    public void setFloatViewAlpha(int mAlpha) {
        // The alpha is stored on the view and applied to the image at once; ImageView alpha runs
        // from 0 to 255.
        this.mFloatView.mAlpha = mAlpha;
        this.mFloatView.mImageView.setImageAlpha(mAlpha);
    }

    public void hideDebugButtonForMonkeyTest(boolean hide) {
        if (mHideSP != null) {
            // Persisted before the view changes, so the state survives restarts; before initialize
            // nothing is saved.
            mHideSP.edit().putBoolean(HIDE_KEY, hide).apply();
        }
        if (mFloatView != null) {
            if (hide) {
                // GONE hides the button and frees its layout space.
                mFloatView.setVisibility(View.GONE);
            } else {
                mFloatView.setVisibility(View.VISIBLE);
            }
        }
    }

    public boolean isHideDebugButtonForMonkeyTest() {
        if (mHideSP == null) {
            return false;
        }
        // Defaults to false when the flag was never stored.
        return mHideSP.getBoolean(HIDE_KEY, false);
    }

    public void setDebugButtonPostion() {

    }
}
