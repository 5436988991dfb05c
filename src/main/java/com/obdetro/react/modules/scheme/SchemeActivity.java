/*
 * Receives a view intent carrying a data URI and passes the URI string to
 * SchemeManager.sendScheme, then finishes. When no other activity is tracked, it starts the app's
 * launch intent and waits on RxBus for the first LOAD_RNX_SUCCESS event before sending; otherwise
 * it brings the app to the front and sends at once. The pending RxBus subscription is kept in a
 * field and disposed in onDestroy.
 */
package com.obdetro.react.modules.scheme;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obdetro.kit.EventConst;
import com.evsafen.sdk.rxbus.RxBus;
import com.evsafen.sdk.rxbus.RxEvent;
import com.evsafen.sdk.utils.ActivityStackUtil;
import com.evsafen.sdk.utils.AppUtils;
import com.evsafen.sdk.utils.Log;

import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

public class SchemeActivity extends Activity {
    private static final String TAG = "SchemeActivity";
    /**
     * One-shot wait for the load event; set only on the cold-start path and disposed in onDestroy
     * so nothing is sent after the activity is gone.
     */
    private Disposable mLoadDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclass hook: returning true finishes the activity before the intent or URI is read.
        if (interceptOnCreate(savedInstanceState)) {
            finish();
            return;
        }
        Log.i(TAG, "SchemeActivity onCreate(). Intent = " + getIntent());
        Intent intent = getIntent();
        if (intent == null) {
            Log.e(TAG, "SchemeActivity cannot find intent");
            finish();
            return;
        }

        final Uri uri = intent.getData();
        if (uri == null) {
            Log.e(TAG, "Scheme uri is null");
            finish();
            return;
        }

        // No other tracked activity means the app's UI is not running, so the scheme must wait
        // until loading completes.
        if (!hasOtherActivity()) {
            Log.i(TAG, "no activity, launch activity");
            Intent launchIntent = getPackageManager()
                .getLaunchIntentForPackage(getPackageName());
            // NEW_TASK lets the launch intent start cleanly from this activity, which finishes
            // right after the send.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.putExtra("intent_ignore_is_task_root", true);
            startActivity(launchIntent);
            // Deliver the scheme once RNX has finished loading
            mLoadDisposable = RxBus.inst().toObserver()
                .filter(new Predicate<RxEvent>() {
                    @Override
                    public boolean test(RxEvent s) throws Exception {
                        return s.type == EventConst.LOAD_RNX_SUCCESS;
                    }
                })
                .take(1)
                .subscribe(new Consumer<RxEvent>() {
                    @Override
                    public void accept(RxEvent s) throws Exception {
                        SchemeManager.inst().sendScheme(uri.toString(), null);
                        finish();
                    }
                });
        } else {
            // The app is already running, so the scheme can be sent immediately.
            AppUtils.moveToFront(getApplicationContext());
            SchemeManager.inst().sendScheme(uri.toString(), null);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (mLoadDisposable != null) {
            mLoadDisposable.dispose();
            mLoadDisposable = null;
        }
        super.onDestroy();
    }

    /**
     * Returns true at the first tracked holder whose activity is not this one, and false for an
     * empty list or one holding only this activity; for example [this] gives false and [this,
     * main] gives true.
     */
    private boolean hasOtherActivity() {
        List<ActivityStackUtil.ActivityHolder> holders = ActivityStackUtil.getActivityHolders();
        for (ActivityStackUtil.ActivityHolder holder : holders) {
            if (holder.getActivity() == this) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Default keeps normal handling.
     */
    protected boolean interceptOnCreate(Bundle savedInstanceState) {
        return false;
    }
}
