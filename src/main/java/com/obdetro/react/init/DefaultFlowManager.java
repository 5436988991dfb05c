package com.obdetro.react.init;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.obdetro.kit.EventConst;
import com.obdetro.react.activity.RNXActivity;
import com.evsafen.sdk.rxbus.RxBus;
import com.evsafen.sdk.rxbus.RxEvent;
import com.evsafen.sdk.utils.ActivityStackUtil;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

/**
 * One start of a React project: asks ReactHostManager for the project's host (INIT_RNX), and when
 * it has loaded, has its root view built and its screen opened (unless the initer wants no view).
 * Ends with closeSelf and a CLEAN_FLOW event carrying the initer.
 */
public abstract class DefaultFlowManager {
    private static final String TAG = "DefaultFlowManager";
    public static final String INTENT_REACT_INITER = "INTENT_REACT_INITER";

    private ReactIniter mIniter;
    private DefaultProgressDialog mProgressDialog;

    protected abstract ReactIniter getReactIniter();

    public ReactIniter bindedIniter() {
        return mIniter;
    }

    public void start() {
        mIniter = getReactIniter();
        final ReactIniter initer = mIniter;
        showRNXProgressDialog(initer.emptyProgressDialog);
        // Subscribed before INIT_RNX is sent, so a result given during the send is not missed.
        RxBus.inst().toObserver()
                .filter(new Predicate<RxEvent>() {
                    @Override
                    public boolean test(RxEvent rxEvent) throws Exception {
                        return rxEvent.data == initer
                                && (rxEvent.type == EventConst.LOAD_RNX_SUCCESS || rxEvent.type == EventConst.LOADING_RNX_ERROR);
                    }
                })
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxEvent>() {
                    @Override
                    public void accept(RxEvent rxEvent) throws Exception {
                        if (rxEvent.type == EventConst.LOAD_RNX_SUCCESS) {
                            initer.initSuccess = true;
                            if (initer.shouldInitView) {
                                RxBus.inst().send(new RxEvent(EventConst.CREATE_ROOT_VIEW, initer));
                                startActivity(initer, RNXActivity.class);
                            }
                        } else {
                            initer.initSuccess = false;
                            Log.e(TAG, "load failed: " + initer);
                        }
                        finish();
                    }
                });
        RxBus.inst().send(new RxEvent(EventConst.INIT_RNX, initer));
    }

    private void finish() {
        closeSelf();
        RxBus.inst().send(new RxEvent(EventConst.CLEAN_FLOW, mIniter));
    }

    protected void showRNXProgressDialog(boolean emptyProgressDialog) {
        Activity activity = ActivityStackUtil.getCurrentTopActivity();
        if (!emptyProgressDialog && activity != null) {
            mProgressDialog = new DefaultProgressDialog();
            mProgressDialog.showProgressDialog(activity);
        }
    }

    protected void startActivity(ReactIniter initer, Class reactActivityClass) {
        Activity top = ActivityStackUtil.getCurrentTopActivity();
        if (top != null) {
            Intent intent = new Intent(top, reactActivityClass);
            intent.putExtra(INTENT_REACT_INITER, initer);
            top.startActivity(intent);
        } else {
            Application application = ApplicationUtil.getApplication();
            Intent intent = new Intent(application, reactActivityClass);
            intent.putExtra(INTENT_REACT_INITER, initer);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(intent);
        }
    }

    protected void closeSelf() {
        if (mProgressDialog != null) {
            mProgressDialog.hideProgressDialog();
            mProgressDialog = null;
        }
    }
}
