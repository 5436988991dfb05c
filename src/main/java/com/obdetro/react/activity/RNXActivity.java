package com.obdetro.react.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.obdetro.kit.EventConst;
import com.obdetro.react.ReactRootViewWithSplash;
import com.obdetro.react.activityfork.ActivityHolder;
import com.obdetro.react.init.DefaultFlowManager;
import com.obdetro.react.init.RNPageStack;
import com.obdetro.react.init.RNXMonitor;
import com.obdetro.react.init.RNXRootViewManager;
import com.obdetro.react.init.ReactHostManager;
import com.obdetro.react.init.ReactIniter;
import com.obdetro.react.init.RnxInitHelper;
import com.obdetro.tool.ProjectIdHolder;
import com.evsafen.sdk.rxbus.RxBus;
import com.evsafen.sdk.rxbus.RxEvent;
import com.evsafen.sdk.utils.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

/**
 * The screen of one React project: shows the root view built for its ReactIniter (intent extra
 * INTENT_REACT_INITER) and passes the activity's life to the project's React host.
 */
public class RNXActivity extends Activity implements ProjectIdHolder, PermissionAwareActivity {
    private static final String TAG = "RNXActivity";

    private ReactIniter mIniter;
    private FrameLayout mContainer;
    private ReactRootViewWithSplash mRootView;
    private Disposable mRootViewWaiting;
    private PermissionListener mPermissionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIniter = (ReactIniter) getIntent().getSerializableExtra(DefaultFlowManager.INTENT_REACT_INITER);
        if (mIniter == null) {
            Log.e(TAG, "no ReactIniter in intent");
            finish();
            return;
        }
        RNXMonitor.JS.activityStart(mIniter.projectID);
        RNPageStack.inst().recordProjectId(this, mIniter.projectID);
        ActivityHolder.getInstance().bindProjectId(getClass(), mIniter.projectID);
        if (RnxInitHelper.keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        mContainer = new FrameLayout(this);
        setContentView(mContainer);

        ReactRootViewWithSplash rootView = RNXRootViewManager.getInstance().getRootView(mIniter);
        if (rootView != null) {
            attachRootView(rootView);
        } else {
            // The root view is registered when its first child is added.
            final String uuid = mIniter.uuid;
            mRootViewWaiting = RxBus.inst().toObserver()
                    .filter(new Predicate<RxEvent>() {
                        @Override
                        public boolean test(RxEvent rxEvent) throws Exception {
                            return rxEvent.type == EventConst.INITIALIZED_ROOT_VIEW
                                    && rxEvent.data instanceof ReactIniter
                                    && uuid.equals(((ReactIniter) rxEvent.data).uuid);
                        }
                    })
                    .take(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<RxEvent>() {
                        @Override
                        public void accept(RxEvent rxEvent) throws Exception {
                            ReactRootViewWithSplash view = RNXRootViewManager.getInstance().getRootView((ReactIniter) rxEvent.data);
                            if (view != null && !isFinishing()) {
                                attachRootView(view);
                            }
                        }
                    });
        }
    }

    private void attachRootView(ReactRootViewWithSplash rootView) {
        mRootView = rootView;
        if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        mContainer.addView(rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RNXMonitor.JS.activityEnter(mIniter.projectID);
    }



    private ReactInstanceManager getReactInstanceManager() {
        return mIniter == null ? null : ReactHostManager.getInstance().getReactInstanceManager(mIniter.projectID);
    }

    @Override
    public String getProjectId() {
        return mIniter == null ? "" : mIniter.projectID;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ReactInstanceManager manager = getReactInstanceManager();
        if (manager != null) {
            manager.onHostResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ReactInstanceManager manager = getReactInstanceManager();
        if (manager != null) {
            manager.onHostPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRootViewWaiting != null) {
            mRootViewWaiting.dispose();
        }
        ReactInstanceManager manager = getReactInstanceManager();
        if (manager != null) {
            manager.onHostDestroy(this);
        }
        if (mRootView != null && mRootView.getParent() == mContainer) {
            mContainer.removeView(mRootView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ReactInstanceManager manager = getReactInstanceManager();
        if (manager != null) {
            manager.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ReactInstanceManager manager = getReactInstanceManager();
        if (manager != null) {
            manager.onNewIntent(intent);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return RNXDelegate.dispatchContextItemSelected(item) || super.onContextItemSelected(item);
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        mPermissionListener = listener;
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPermissionListener != null && mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            mPermissionListener = null;
        }
    }
}
