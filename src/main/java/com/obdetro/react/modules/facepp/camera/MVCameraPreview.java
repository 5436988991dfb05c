/*
 * Hosts a camera preview with an overlay of face rectangles and bridges a face tracker to React
 * Native events. startTrack only asks CameraStateManager for the camera, and the tracker starts in
 * the onCameraCanUse(true) callback with the current rect and interval settings. Each tracked
 * frame is handled on a one-thread executor, which caches the original image under a new id and
 * dispatches a FaceDetectEvent. JavaScript later calls pickImage with that id to save or discard
 * the image. The cache and id counter are touched only inside tasks on that executor.
 */
package com.obdetro.react.modules.facepp.camera;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.obdetro.react.adapter.UIManagerAdapter;
import com.obdetro.react.modules.facepp.FaceDetectEvent;
import com.obdetro.react.modules.facepp.FaceTrackListener;
import com.obdetro.react.modules.facepp.FaceTrackOption;
import com.obdetro.react.modules.facepp.FaceTracker;
import com.obdetro.react.modules.facepp.FaceUtil;
import com.obdetro.react.modules.facepp.MVFace;
import com.obdetro.react.utils.CameraStateManager;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.Log;

import faceppmodule.R;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import megvii.megfaceandroid.MegfaceFace;
import megvii.megfaceandroid.types.MegfaceImage;

public class MVCameraPreview extends RelativeLayout implements LifecycleEventListener, CameraStateManager.CameraStateListener {

    private static final String TAG = MVCameraPreview.class.getSimpleName();

    private CameraPreview cameraPreview;
    private FrameLayout faceRectContainer;

    private Context context;

    private FaceTracker mTracker;
    private FaceTrackListener mFaceTrackListener;
    private ReactContext mReactContext;
    private int mImageId;

    private static final boolean WORKING = true;
    private static final boolean WAITING = false;
    /**
     * Cap on cached original images: once this many are held, the oldest is evicted before each
     * put, so the cache never grows past ten.
     */
    private static final int MAX_FACE_IMAG_COUNT = 10;

    private int workingCount = 0;
    private int resourceId = 0;

    /**
     * Maps face view ids to WORKING or WAITING. Ids run from 1 without gaps because new views get
     * size()+1, and the loops in resetViewWaiting and getWorkerId rely on that.
     */
    private SparseBooleanArray workerList = new SparseBooleanArray();
    /**
     * Overlay views keyed by the same ids as workerList. Views are created but never removed, so
     * later refreshes reuse them.
     */
    private SparseArray<FaceView> faceViewList = new SparseArray(5);
    /**
     * 是否显示人脸识别后面的框
     */
    private boolean mShowFaceDetectRect = false;
    /**
     * 识别时间间隔
     */
    private int mDistinguishTimeInterval = 0;
    /**
     * Kept in insertion order, so the first key is the oldest image, which removeMapFirstElement
     * evicts.
     */
    private LinkedHashMap<Integer, MegfaceImage> megfaceImageCache = new LinkedHashMap<>();
    private boolean isInit = false;


    /**
     * A single worker thread runs tasks one at a time in submission order, which keeps the
     * unsynchronised image cache and mImageId consistent between tracking results and pickImage.
     */
    private ExecutorService mExecutorService = Executors.newFixedThreadPool(1, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            final Thread t = new Thread(r);
            t.setPriority(Thread.NORM_PRIORITY);
            t.setName("FacePPModule-" + r.hashCode());
            return t;
        }
    });


    public MVCameraPreview(ReactContext context) {
        super(context);
        this.mReactContext = context;
        init(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        com.evsafen.sdk.utils.Log.d("track", "MVCameraPreview onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After this shutdown, onTrackCompleted drops frames and pickImage rejects with code 1003.
        mExecutorService.shutdown();
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_mv_camera_preview, this, true);
        cameraPreview = (CameraPreview) findViewById(R.id.preview);
        faceRectContainer = (FrameLayout) findViewById(R.id.face_container);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * Rebuilds the overlay from scratch: it detaches all face views, marks every view waiting,
     * creates missing views up to five in total, then gives each rectangle the lowest waiting id.
     * Example: a first call with 3 rects creates ids 1 to 3; a later call with 2 rects has
     * shortage 2 - 3 = -1, creates nothing and reuses ids 1 and 2. With 7 rects only 5 views
     * exist, so the sixth rect gets id 0, finds no view, and the method returns before
     * invalidate().
     */
    public void refresh(List<RectF> faceRectList, int width, int height) {
        faceRectContainer.removeAllViews();
        if (faceRectList==null || faceRectList.size() ==0) {
            return;
        }
        resetViewWaiting();
        // at most 5 face views are created and reused
        int shortage = faceRectList.size() - getWaitingCount();
        // Right after the reset, workingCount is 0, so shortage is the rect count minus the number
        // of views already created.
        for (int i = 0; i < shortage ; i++) {
            if (faceViewList.size()< 5){
                // Each view takes the preview's measured size and resourceId when it is created,
                // so a later setResourceId leaves existing views unchanged.
                FaceView faceView = new FaceView(context, cameraPreview.getMeasuredWidth(), cameraPreview.getMeasuredHeight(), resourceId);
                int id = faceViewList.size() + 1;
                faceViewList.append(id, faceView);
                workerList.append(id,WAITING);
            }
        }
        for (RectF rectf : faceRectList ) {
            int id = getWorkerId();
            FaceView faceView = faceViewList.get(id);
            if (faceView == null) {
                return;
            }
            workerList.put(id,WORKING);
            workingCount++;
            faceView.onRefresh(rectf, width, height);
            faceRectContainer.addView(faceView);
        }
        invalidate();
    }

    private void resetViewWaiting() {
        for (int i = 1; i <  workerList.size()+1; i++) {
            workerList.put(i,WAITING);
        }
        workingCount = 0;
    }

    private int getWaitingCount(){
        return  workerList.size() - workingCount;
    }

    /**
     * Returns the lowest waiting id, or 0 when every view is working. No view is stored under 0,
     * so the caller gets null.
     */
    private int getWorkerId(){
        for (int i = 1; i <workerList.size() +1; i++) {
            if(workerList.get(i) == WAITING){
                return i;
            }
        }
        return 0;
    }


    public CameraPreview getCameraPreview() {
        return cameraPreview;
    }

    public void setResourceId(int resource) {
        resourceId = resource;
    }

    private void init() {
        mTracker = new FaceTracker();
        mFaceTrackListener = new FaceTrackListener() {
            @Override
            public void onTrackCompleted(final List<MegfaceFace> tracks, MVFace mvFace, final MegfaceImage megfaceImage, final MegfaceImage originImage) {
                // Frames that arrive after the executor is shut down are dropped without sending
                // an event.
                if (mExecutorService.isShutdown()){
                    return;
                }
                mExecutorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        if (megfaceImageCache.size() >= MAX_FACE_IMAG_COUNT) {
                            removeMapFirstElement(megfaceImageCache);
                        }

                        // Ids start at 1 and only grow, so the -1 sent by onNoFaceFound never
                        // matches a cached image.
                        megfaceImageCache.put(++mImageId, originImage);

                        Log.d(TAG, String.format("onTrackCompleted put image width id %d and current cached size is %d", mImageId, megfaceImageCache.size()));

                        // The event carries this view's id, the image id, face data built from the
                        // tracked faces, both images and the preview, and the original image's
                        // size.
                        FaceDetectEvent event = new FaceDetectEvent(getId(), mImageId, FaceUtil.createFaceArray(tracks, megfaceImage, originImage, getCameraPreview()), originImage.width,originImage.height);

                        UIManagerAdapter.dispatchEvent(mReactContext, event);
                    }
                });
            }

            @Override
            public void onNoFaceFound() {
                // Sent straight from the listener's calling thread rather than through the
                // executor, with image id -1 and an empty face array.
                FaceDetectEvent event = new FaceDetectEvent(getId(), -1, Arguments.createArray());
                UIManagerAdapter.dispatchEvent(mReactContext, event);
            }
        };
    }

    @SuppressWarnings("unchecked")
    private void removeMapFirstElement(LinkedHashMap linkedHashMap) {
        if (linkedHashMap.size() > 0)
            linkedHashMap.remove(linkedHashMap.keySet().iterator().next());
    }

    /**
     * Tracking does not begin here; CameraStateManager answers through onCameraCanUse.
     */
    public void startTrack() {
        CameraStateManager.sendStartCameraRequest(this);
    }

    private void startFaceTrack() {
        FaceTrackOption.Builder optionBuilder = new FaceTrackOption.Builder();

        // This flag is read only when tracking starts, so setShowFaceDetectRect must be called
        // before the camera is granted to take effect.
        if (mShowFaceDetectRect) {

            optionBuilder.setResourceId(R.drawable.face_rect);
        }

        // Auto stop is off, so tracking runs until stopTrack; the front camera is always
        // requested.
        FaceTrackOption option = optionBuilder.setEnableAutoStop(false).setFrontCamera(true).build();
        mTracker.setInterval(mDistinguishTimeInterval);
        mTracker.start(ApplicationUtil.getApplication(), this, option, mFaceTrackListener);
    }

    /**
     * Both branches remove the id from the cache, so each image can be handled once. A discard
     * rejects with 1004, and an unknown or already evicted id rejects with 404. A successful save
     * resolves with the file URI, or with an empty string if saving threw IOException. This runs
     * on the same executor as the caching task, so any id already dispatched is in the cache
     * unless it was evicted.
     */
    public void pickImage(final int imageId, final boolean selected, final Promise promise) {
        if (mExecutorService.isShutdown()) {
            promise.reject("1003", "service_is_shutdown");
            return ;
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                if (!selected) {
                    megfaceImageCache.remove(imageId);
                    Log.d(TAG, "丢弃图片ImageId：" + imageId);
                    promise.reject("1004", "丢弃图片ImageId：" + imageId);
                } else {
                    Log.d(TAG, "保存图片ImageId：" + imageId);
                    MegfaceImage megfaceImage = megfaceImageCache.remove(imageId);

                    if (null == megfaceImage) {
                        Log.d(TAG, "js selected face image data is null for image id " + imageId);

                        promise.reject("404", "找不到FaceData");

                    } else {
                        Uri imageUri = null;
                        try {
                            long startTime = System.currentTimeMillis();
                            imageUri = FaceUtil.saveToFile(getContext(), megfaceImage,null);
                            long endTime = System.currentTimeMillis();
                            Log.d(TAG, String.format("pickImage 保存图片耗时:%dms", endTime - startTime));
                        } catch (IOException e) {
                            Log.d(TAG, "pickImage has exception when save bitmap to File msg:" + e.getMessage());
                            e.printStackTrace();

                        }

                        String uriString = imageUri == null ? "" : imageUri.toString();
                        promise.resolve(uriString);
                    }
                }
            }
        });

    }

    /**
     * The arguments come height first, then width.
     */
    public void setRecommendPreviewHeightAndWidth(int height, int width) {
        mTracker.setRecommendPreviewHeight(height);
        mTracker.setRecommendPreviewWidth(width);
    }

    public void stopTrack() {
        mTracker.stop();
        CameraStateManager.sendStopCameraRequest(this);
    }

    public void setShowFaceDetectRect(boolean showFaceDetectRect) {
        this.mShowFaceDetectRect = showFaceDetectRect;
    }

    public void setDistinguishTimeInterval(int time) {
        this.mDistinguishTimeInterval = time;
        // The interval is pushed to the tracker at once and again in startFaceTrack, so it applies
        // whether or not tracking is running.
        mTracker.setInterval(mDistinguishTimeInterval);
    }

    @Override
    public void onCameraCanUse(boolean canUse) {
        if (canUse) {
            startFaceTrack();
        }
    }

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {

    }

    @Override
    public String getBizName() {
        return "Biz-人脸识别";
    }

    public boolean isInit() {
        return isInit;
    }

    public void setInit(boolean init) {
        isInit = init;
    }
}
