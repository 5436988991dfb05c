/*
 * Base screen that sets up a subclass layout and hooks, keeps RxJava subscriptions in one
 * CompositeDisposable that is disposed on destroy, and shows short toasts. On a fresh start
 * onCreate runs initBeforeView, sets the subclass layout, then calls initUIAndData and
 * initFullScreen, and finally registers whatever getSubscriptions returns. When the system
 * recreates the activity from saved state, none of that setup runs: recoverReactContext relaunches
 * the app's launch activity with CLEAR_TOP and finishes this one. onSaveInstanceState clears the
 * bundle so only a marker token is saved.
 */
package com.evsafen.sdk.preview.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.evsafen.sdk.utils.Log;
import com.evsafen.standardwormpex.toast.ShadowToast;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.UUID;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set to this activity only on a fresh start; both showToast overloads use it as the toast
     * context.
     */
    protected Context mContext;
    /**
     * Created only on a fresh start, so it stays null on the restored path; onDestroy sets it back
     * to null after disposing it.
     */
    private CompositeDisposable mCompositeDisposable;
    private final static String saveStateKey = "SAVE_INSTANCE_STATE_KEY";
    /**
     * Static, so it is generated once when the class is initialized; it is only written into the
     * saved bundle and logged on recovery.
     */
    private final static String saveStateToken = UUID.randomUUID().toString();

    /**
     * Subclasses return the layout resource id that onCreate passes to the framework's
     * setContentView(int).
     */
    public abstract int setContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            recoverReactContext(savedInstanceState);
            return;
        }
        mContext = this;
        mCompositeDisposable = new CompositeDisposable();
        initBeforeView();
        setContentView(setContentView());
        initUIAndData(savedInstanceState);
        initFullScreen();

        // getSubscriptions is called once for the null check and again to iterate; a null result
        // registers nothing.
        if (getSubscriptions() != null) {
            for (Disposable s : getSubscriptions()) {
                mCompositeDisposable.add(s);
            }
        }
    }

    public abstract List<Disposable> getSubscriptions();


    public void addDisposable(Disposable d) {
        mCompositeDisposable.add(d);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the restored path, where the composite was never created.
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
            mCompositeDisposable = null;
        }
    }

    protected void initBeforeView() {

    }

    public abstract void initUIAndData(Bundle savedInstanceState);

    protected void initFullScreen() {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    public void showToast(String text) {
        ShadowToast.show(Toast.makeText(mContext, text, Toast.LENGTH_SHORT));
    }

    public void showToast(@StringRes int titleId) {
        ShadowToast.show(Toast.makeText(mContext, titleId, Toast.LENGTH_SHORT));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Clearing first means the saved bundle holds only the token plus whatever the framework's
        // own save adds afterwards.
        outState.clear();
        outState.putString(saveStateKey, saveStateToken);
        super.onSaveInstanceState(outState);
    }

    /**
     * Any exception, such as a null launch intent, is logged and swallowed, and finish still runs
     * in every case.
     */
    private void recoverReactContext(Bundle outState) {
        try {
            Context ctx = getApplicationContext();
            Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage(getApplication().getPackageName());
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ctx.startActivity(launchIntent);
            Log.u(saveStateKey, "backToReactVC: recoverReactContext() " + outState.getString(saveStateKey) + " != " + saveStateToken);
            // Zero enter and exit animations make the switch to the relaunched activity happen
            // without a transition.
            this.overridePendingTransition(0, 0);
        } catch (Exception e) {
            Log.u("recoverReactContextError", e.toString());
        }
        this.finish();
    }
}
