/*
 * Watches the internal and external image collections for changes and forwards each reported image
 * to one registered callback, at most once per recently seen path. A builder supplies the Context,
 * held weakly. startListen registers two MediaContentObserver instances that call back into
 * listen, which filters through checkCallback before handing the bean on. stopListen must run on
 * the main thread, and startListen calls it first, so startListen must also run there.
 */
package com.garronix.im.base.common.image;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.evsafen.sdk.utils.HandlerProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImageListen implements ImageChangeListen {


    private static final String TAG = "ImageListen";
    /**
     * 默认保存的回调数量
     */
    private static final int DEFAULT_CALLBACK_NUM = 20;

    private WeakReference<Context> mContextWeakReference;


    private ImageChangeListen mListen;

    private MediaContentObserver mInternalObserver;
    private MediaContentObserver mExternalObserver;

    private final byte[] lock = new byte[0];
    /**
     * Paths already forwarded, oldest first; checkCallback trims this list once it reaches
     * DEFAULT_CALLBACK_NUM.
     */
    private List<String> sHasCallbackPaths = new ArrayList<>(DEFAULT_CALLBACK_NUM);

    synchronized public void startListen(ImageChangeListen listen) {
        // Unregisters any earlier observers and clears the seen paths before new ones are created,
        // so repeated starts do not leave several observers registered.
        stopListen();
        mListen = listen;

        mInternalObserver = new MediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, HandlerProvider.getMainHandler());
        mInternalObserver.setImageChangeListen(this);
        mExternalObserver = new MediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, HandlerProvider.getMainHandler());
        mExternalObserver.setImageChangeListen(this);
        // On API levels above P, changes to URIs below the image collections are reported as well.
        boolean notifyDescendants = Build.VERSION.SDK_INT > Build.VERSION_CODES.P;
        mContextWeakReference.get().getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, notifyDescendants, mInternalObserver);
        mContextWeakReference.get().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, notifyDescendants, mExternalObserver);

    }


    synchronized public void stopListen() {
        assertInMainThread();
        // Dropping mListen as well means an observer callback that still reaches listen forwards
        // nothing.
        sHasCallbackPaths.clear();
        mListen = null;
        if (mInternalObserver != null) {
            mContextWeakReference.get().getContentResolver().unregisterContentObserver(mInternalObserver);
            mInternalObserver = null;
        }
        if (mExternalObserver != null) {
            mContextWeakReference.get().getContentResolver().unregisterContentObserver(mExternalObserver);
            mExternalObserver = null;
        }
    }

    @Override
    public void listen(ListenImageBean listenImageBean) {

        //found duplicate
        synchronized (lock) {
            // Empty or already-seen paths stop here. The path is recorded before the callback
            // runs, so it counts as seen even if the callback throws.
            if (checkCallback(listenImageBean.getContentPath())) return;
            Log.i(TAG, listenImageBean.toString());
            //只去触发一次回调
            if (mListen != null) mListen.listen(listenImageBean);

        }

    }

    private boolean checkCallback(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return true;
        }
        // 去重
        if (sHasCallbackPaths.contains(imagePath)) {
            return true;
        }
        if (sHasCallbackPaths.size() >= DEFAULT_CALLBACK_NUM) {
            // Example: with 20 paths stored, the 10 oldest are dropped and the new path is added,
            // leaving 11. An evicted path can therefore be forwarded again later.
            sHasCallbackPaths.subList(0, DEFAULT_CALLBACK_NUM / 2).clear();
        }
        sHasCallbackPaths.add(imagePath);
        return false;
    }

    private static void assertInMainThread() {
        // Compares the calling thread's Looper with the main Looper. A thread without a Looper
        // yields null, which also fails the check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Call the method must be in main thread");
        }
    }

    public static final class ImageListenBuilder {
        WeakReference<Context> mContextWeakReference;

        private ImageListenBuilder(Context context) {
            mContextWeakReference = new WeakReference<>(context);
        }

        public static ImageListenBuilder anImageListen(Context context) {return new ImageListenBuilder(context);}


        public ImageListen build() {
            ImageListen imageListen = new ImageListen();
            // The built instance shares the builder's weak reference, so it does not keep the
            // Context alive.
            imageListen.mContextWeakReference = mContextWeakReference;
            return imageListen;
        }
    }
}
