/*
 * A TextureView that keeps its first SurfaceTexture alive across detach and reattach and hands a
 * Surface built on it to a video player. The listener callbacks complete a settable future that
 * getSurface waits on, and release frees the Surface and the texture when playback ends.
 */
package com.obdetro.react.modules.videoplayer;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.futures.SimpleSettableFuture;
import com.evsafen.sdk.utils.Log;

public class SimpleVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private SurfaceTexture mSurfaceTexture;
    /**
     * Set once, with the Surface around the first texture; getSurface blocks until that happens.
     */
    private SimpleSettableFuture<Surface> mSurfaceFuture;

    public SimpleVideoView(ReactContext context) {
        super(context);
        setVisibility(INVISIBLE);
        setSurfaceTextureListener(this);
        // The view starts hidden and becomes visible on a later pass of the UI message queue.
        post(new Runnable() {
            @Override
            public void run() {
                setVisibility(VISIBLE);
            }
        });
        mSurfaceFuture = new SimpleSettableFuture<>();
        Log.d("nativeLog", "SimpleVideoView:" + hashCode() + "\t new");
    }

    // The first texture is kept and wrapped in a Surface; later ones are replaced by it
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.d("nativeLog", "SimpleVideoView:" + hashCode() + "\tsurfaceTextureAvailable");
        if (mSurfaceTexture == null) {
            mSurfaceTexture = surface;
            mSurfaceFuture.set(new Surface(mSurfaceTexture));
        } else {
            setSurfaceTexture(mSurfaceTexture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    /**
     * Returning false while a texture is kept stops the TextureView from releasing it, so
     * onSurfaceTextureAvailable can reattach the same texture.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // 第一次刚初始化不要destroy
        return mSurfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }


    public void release() {
        Log.d("nativeLog", "SimpleVideoView:" + hashCode() + "\trelease");
        setKeepScreenOn(false);
        // Only a completed future is read, because getSurface would otherwise wait for a texture
        // that may never arrive.
        if (mSurfaceFuture.isDone()) {
            getSurface().release();
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
    }

    public Surface getSurface() {
         return mSurfaceFuture.getOrThrow();
    }

    public void postSetKeepScreenOn(boolean keepScreenOn) {
        // post runs the change on the UI thread, so callers need not be on it.
        post(new Runnable() {
            @Override
            public void run() {
                setKeepScreenOn(keepScreenOn);
            }
        });
    }

}
