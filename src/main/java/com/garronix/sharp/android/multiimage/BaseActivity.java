/*
 * Base screen that sets the layout from a subclass-supplied resource id, binds its views with
 * ButterKnife, lets the subclass initialise, then switches the window to full screen. Any RxJava
 * subscriptions the subclass returns are gathered into one CompositeSubscription in onCreate and
 * unsubscribed together in onDestroy, so subclasses hand them over and do not release them
 * themselves.
 */
package com.garronix.sharp.android.multiimage;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.evsafen.standardwormpex.toast.ShadowToast;

import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseActivity extends AppCompatActivity {

    protected Context mContext;
    //订阅集合
    private CompositeSubscription mSubscriptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The layout must be in place before ButterKnife.bind, and binding must come before
        // initUIAndData, because subclasses use the bound views there.
        setContentView(setContentView());
        ButterKnife.bind(this);
        initUIAndData(savedInstanceState);
        initFullScreen();
        //初始化订阅集合
        mSubscriptions = new CompositeSubscription();
        // A null list means the subclass has nothing to track; getSubscriptions runs after
        // initUIAndData, so subscriptions started there can be returned.
        if (getSubscriptions() != null) {
            for (Subscription subscription : getSubscriptions()) {
                mSubscriptions.add(subscription);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消注册
        if (mSubscriptions != null && !mSubscriptions.isUnsubscribed()) {
            mSubscriptions.unsubscribe();
            mSubscriptions = null;
        }
    }

    /**
     * 全屏
     */
    protected void initFullScreen() {
      getWindow().setFlags(
              WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    /**
     * add Subscription
     *
     * @return list
     */
    public abstract List<Subscription> getSubscriptions();

    /**
     * Returns the layout resource id that onCreate passes to the framework's setContentView.
     */
    abstract public int setContentView();

    public abstract void initUIAndData(Bundle savedInstanceState);

    public void showToast(String message) {
        Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
        ShadowToast.show(toast);
    }

    public void showToast(int messageId) {
        Toast toast = Toast.makeText(mContext, messageId, Toast.LENGTH_SHORT);
        ShadowToast.show(toast);
    }
}
