/*
 * Routes an incoming intent to the share and scan handlers, but only once the React Native runtime
 * can take it. interceptOnCreate handles the intent at once if an RNXActivity is already on the
 * activity stack. Otherwise it waits on RxBus for the first CLEAN_FLOW event and handles the
 * intent only if the carried ReactIniter reports success, while the splash flow continues. handle
 * runs share first and then scan, and each checks its own marker, so one intent can trigger both.
 * LoginEventReceiver replays handle for an intent after a successful login event arrives on
 * EventBus.
 */
package com.garronix.im.btalk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.modules.rn30.BtalkListViewManager;
import com.garronix.im.btalk.util.ShareSendManager;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.obdetro.kit.EventConst;
import com.obdetro.kit.splash.BaseSplashActivity;
import com.obdetro.react.activity.RNXActivity;
import com.obdetro.react.init.ReactHostManager;
import com.obdetro.react.init.ReactIniter;
import com.obdetro.react.init.RnxInitHelper;
import com.obdetro.tool.RNVersion;
import com.evsafen.sdk.rxbus.RxBus;
import com.evsafen.sdk.rxbus.RxEvent;
import com.evsafen.sdk.utils.ActivityStackUtil;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;
import com.evsafen.standardwormpex.toast.ShadowToast;

import de.greenrobot.event.EventBus;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

public class DispatchActivity extends BaseSplashActivity {
    private static final String TAG = "DispatchActivity";

    @Override
    protected boolean interceptOnCreate(Bundle savedInstanceState) {
        // An RNXActivity anywhere on the stack is taken to mean the React runtime is already up,
        // so no need to wait for initialization.
        final List<ActivityStackUtil.ActivityHolder> activityHolders = ActivityStackUtil.getActivityHolders();

        for (ActivityStackUtil.ActivityHolder holder : activityHolders) {

            if (holder.getActivity() instanceof RNXActivity) {
                handle(getIntent());
                // Returns true without calling the base splash interception, so the normal splash
                // path is skipped in this case.
                return true;
            }
        }

        // RN not running yet: handle the intent once initialization has finished successfully
        RxBus.inst().toObserver()
                .filter(new Predicate<RxEvent>() {
                    @Override
                    public boolean test(RxEvent event) throws Exception {
                        // Only CLEAN_FLOW events pass the filter, and take(1) then keeps just the
                        // first one.
                        return event.type == EventConst.CLEAN_FLOW;
                    }
                })
                .take(1)
                .subscribe(new Consumer<RxEvent>() {
                    @Override
                    public void accept(RxEvent event) throws Exception {
                        // Because of take(1), a failed initialization ends the wait and this
                        // intent is never handled later; the cast assumes CLEAN_FLOW always
                        // carries a ReactIniter.
                        final Object data = event.data;
                        if (data != null && ((ReactIniter) data).initSuccess) {
                            // getIntent() is read when the event arrives, from this activity
                            // instance captured by the anonymous consumer.
                            DispatchActivity.handle(getIntent());
                        }
                    }
                });

        // The subscription is already in place before the base class runs its own splash handling.
        return super.interceptOnCreate(savedInstanceState);
    }

    /**
     * Share runs before scan; neither returns a result, and each does nothing when its own marker
     * is absent.
     */
    public static void handle(Intent intent) {
        handleShareAction(intent);
        handleScanAction(intent);
    }

    //处理扫描
    public static void handleScanAction(Intent intent) {
        // Only intents with this exact action start a QR scan.
        if ("com.garronix.sharp.action.SCAN".equals(intent.getAction())) {
            Log.u(TAG, "handleScanAction");
            // Without stored login info the scan is refused with a toast and nothing else happens.
            if (!CurrentPreference.getInstance().isHasLoginInfo()) {
                ShadowToast.show(Toast.makeText(ApplicationUtil.getContext(), "未登录", Toast.LENGTH_LONG));
                return;
            }
            // The runtime is looked up for the main project id; a null manager means it was never
            // created.
            ReactInstanceManager reactInstanceManager = ReactHostManager.getInstance().getReactInstanceManager(RnxInitHelper.mainProjectId);
            if (reactInstanceManager == null) {
                ShadowToast.show(Toast.makeText(ApplicationUtil.getContext(), "uninitialized", Toast.LENGTH_LONG));
                return;
            }

            // The context can be null while the manager exists, and then both module lookups below
            // yield null.
            final ReactContext context = reactInstanceManager.getCurrentReactContext();

            // BtalkPackage registers the list manager of the runtime the main project runs.
            final boolean rn30 = RNVersion.get(RnxInitHelper.mainProjectId) == RNVersion.Version.RN30;
            // Only the module class matching the main project's RN version is looked up: RN30
            // queries the rn30 BtalkListViewManager, any other version queries the modules one, so
            // at most one of the two can be non-null.
            final BtalkListViewManager nativeModule = context == null || !rn30 ? null : context.getNativeModule(BtalkListViewManager.class);
            final com.garronix.im.btalk.modules.BtalkListViewManager manager = context == null || rn30 ? null
                    : context.getNativeModule(com.garronix.im.btalk.modules.BtalkListViewManager.class);

            // A missing module for the active version is reported the same way as a missing
            // runtime.
            if (nativeModule == null && manager == null) {
                ShadowToast.show(Toast.makeText(ApplicationUtil.getContext(), "uninitialized", Toast.LENGTH_LONG));
                return;
            }

            if (nativeModule != null) {
                nativeModule.startQrScan();
            } else {
                manager.startQrScan();
            }
        }
    }


    //处理来自分享的行为
    public static void handleShareAction(Intent intent) {
        if (intent.hasExtra("share_app_messages")) {
            Log.u(TAG, "handleShareAction");
            // The extra is read on the caller's thread, and the actual send is posted to the
            // shadow handler.
            final ArrayList sharedDataList = (ArrayList) intent.getSerializableExtra("share_app_messages");
            HandlerProvider.getShadowHandler().post(new Runnable() {
                @Override
                public void run() {
                    ShareSendManager.getInstance().share(sharedDataList);
                }
            });
        }
    }

    /**
     * 主线程显示提示框。
     */
    private static void showAlert(final String msg) {
        // Work is posted to the main handler so the dialog is built on the UI thread. On API 17
        // and later it shows only if a top activity exists and is not destroyed, since isDestroyed
        // needs that level. Older versions fall back to a toast.
        HandlerProvider.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityStackUtil.getCurrentTopActivity();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (activity != null && !activity.isDestroyed()) {
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.app_name)
                                .setMessage(msg)
                                .setPositiveButton("确定", null)
                                .create().show();
                    }
                } else
                    ShadowToast.show(Toast.makeText(ApplicationUtil.getContext(), msg, Toast.LENGTH_LONG));
            }
        });

    }

    /**
     * Holds one intent to hand to DispatchActivity.handle once login succeeds.
     */
    public static class LoginEventReceiver {
        private Intent intent;

        public LoginEventReceiver(Intent intent) {
            this.intent = intent;
        }

        public void onEvent(EventBusEvent.LoginStateChangeEvent eventBusEvent) {
            // Only LOGIN_SUCCESS replays the intent, and it is posted to the main thread.
            if (eventBusEvent.state == EventBusEvent.LoginStateChangeEvent.LOGIN_SUCCESS) {
                HandlerProvider.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        DispatchActivity.handle(intent);
                    }
                });
            }
            // The receiver unregisters after the first login state event of any kind, so it acts
            // at most once.
            EventBus.getDefault().unregister(this);
        }
    }
}
