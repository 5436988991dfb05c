/*
 * Bridges a React Native module named VideoRecorder to a native recording screen and sends its
 * outcome back to JavaScript. openRecordView saves the completion and cancel callbacks in fields,
 * then launches VideoRecorderActivity. Subscribers registered in the constructor listen on RxBus
 * for completion and cancel events and invoke whichever saved callback matches. closeRecordView
 * posts a close event onto the same bus. The subscriptions end when the host is destroyed.
 */
package com.evsafen.sdk.videolib;

import com.garronix.multiselectimage.R;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.obdetro.react.modules.photo.ImageMarkerManager;
import com.evsafen.sdk.videolib.activity.VideoRecorderActivity;
import com.evsafen.sdk.videolib.media.recorder.RecordManager;
import com.evsafen.sdk.videolib.model.event.EventJSCloseRecord;
import com.evsafen.sdk.videolib.model.event.EventRecordCancel;
import com.evsafen.sdk.videolib.model.event.EventRecordComplete;
import com.evsafen.sdk.videolib.utils.RecorderUtil;
import com.evsafen.sdk.videolib.utils.RxBus;

import java.io.File;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class VideoRecorderModule extends ReactContextBaseJavaModule implements LifecycleEventListener {
    private static final String MODULE_NAME = "VideoRecorder";

    private ReactContext mContext;
    private CompositeSubscription mSubscriptions;
    /**
     * Written only by openRecordView when no recording is running and read by the RxBus
     * subscribers, so the callbacks from the latest accepted open call receive every later event.
     */
    private Callback mRCompleteCallback;
    private Callback mRCancelCallback;

    public VideoRecorderModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        reactContext.addLifecycleEventListener(this);
        // Subscribing here, once per module instance, means events are relayed even before the
        // first openRecordView call; they are dropped until callbacks are stored.
        registerObserver();
    }

    /**
     * 启动录制页面；正在录制时直接回调取消
     */
    @ReactMethod
    public void openRecordView(ReadableMap options, Callback onRecordComplete, Callback onRecordCancel) {
        // A second open request while recording is rejected through its own cancel callback with
        // code 500, and the callbacks already stored for the running recording are left in place.
        if (RecordManager.getInstance().isRecording()) {
            if (onRecordCancel != null) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putInt("code", 500);
                writableMap.putString("msg",mContext.getString(R.string.recording));
                onRecordCancel.invoke(writableMap);
            }
            return;
        }
        mRCompleteCallback = onRecordComplete;
        mRCancelCallback = onRecordCancel;
        // Default limit is 60 * 1000 = 60000; a maxDuration option replaces it unchanged, so it
        // must use the same unit.
        int duration = 60 * 1000;
        if(options!=null&&options.hasKey("maxDuration")) {
            duration = options.getInt("maxDuration");
        }
        VideoRecorderActivity.actionLaunch(mContext, duration);
    }

    /**
     * 多传了一个可选参数用来支持图片水印
     */
    @ReactMethod
    public void openRecordViewV2(ReadableMap options, Callback onRecordComplete, Callback onRecordCancel){
        // Without options the watermark is disabled and the uuid stays empty.
        boolean enableWatermark = false;
        String uuid = "";
        if(options!=null&&options.hasKey("enableWatermark")){
            enableWatermark = options.getBoolean("enableWatermark");
        }
        if(options!=null&&options.hasKey("watermarkUuid")){
            uuid = options.getString("watermarkUuid");
        }
        // The JS cancel callback is wrapped, and the wrapper is both bound to the marker manager
        // and passed on as the cancel callback, so every cancel path goes through it.
        ImageMarkerManager.AutoUnbindCallback markerCallback = new ImageMarkerManager.AutoUnbindCallback(onRecordCancel);
        // Binding happens before openRecordView, even when that call then rejects because a
        // recording is already running.
        ImageMarkerManager.getInstance().bind(getReactApplicationContext().getProjectId(),enableWatermark,uuid,"photo",markerCallback);

        openRecordView(options,onRecordComplete,markerCallback);
    }

    @ReactMethod
    public void closeRecordView(Callback callback) {
        // The callback runs right after posting and does not wait for the recording screen to
        // close.
        RxBus.getDefault().post(new EventJSCloseRecord());
        if (callback != null) {
            callback.invoke();
        }
    }


    private void registerObserver() {
        if (mSubscriptions == null) {
            mSubscriptions = new CompositeSubscription();
        }
        // 录制完成，返回给js层数据
        mSubscriptions.add(
                RxBus.getDefault().toObserverable(EventRecordComplete.class)
                        .subscribe(new Action1<EventRecordComplete>() {
                            @Override
                            public void call(EventRecordComplete eventRecordComplete) {
                                // The stored callback is not cleared after use, so each later
                                // completion event is sent to it as well.
                                if (mRCompleteCallback != null) {
                                    File file = new File(eventRecordComplete.videoPath);
                                    // fileSize stays 0 when the video file does not exist.
                                    double fileSize= 0;
                                    if (file.exists()) {
                                        fileSize =  (double)file.length();
                                    }
                                    String fileSizeStr = String.valueOf(file.length());
                                    // The thumbnail location is derived from the video path by
                                    // RecorderUtil.
                                    String thumbPath = RecorderUtil.getThumbPath(mContext, eventRecordComplete.videoPath);

                                    WritableMap writableMap = Arguments.createMap();
                                    writableMap.putString("thumbnail", thumbPath);
                                    writableMap.putString("filePath", eventRecordComplete.videoPath);
                                    writableMap.putDouble("fileSize", fileSize);
                                    writableMap.putInt("duration", eventRecordComplete.duration);
                                    writableMap.putString("fileSize", fileSizeStr);
                                    mRCompleteCallback.invoke(writableMap);
                                }
                            }
                        })
        );

        mSubscriptions.add(
                RxBus.getDefault().toObserverable(EventRecordCancel.class)
                .subscribe(new Action1<EventRecordCancel>() {
                    @Override
                    public void call(EventRecordCancel eventRecordCancel) {
                        // The cancel event's code and msg are forwarded as given, in the same
                        // shape that openRecordView uses for its code 500 rejection.
                        if (mRCancelCallback != null) {
                            WritableMap resWritableMap = Arguments.createMap();
                            resWritableMap.putInt("code", eventRecordCancel.code);
                            resWritableMap.putString("msg", eventRecordCancel.msg);
                            mRCancelCallback.invoke(resWritableMap);
                        }
                    }
                })
        );
    }

    private void unRegisterObserver() {
        // Checking isUnsubscribed prevents a second unsubscribe on the composite.
        if (mSubscriptions != null && !mSubscriptions.isUnsubscribed()) {
            mSubscriptions.unsubscribe();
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
        // Ties the bus subscriptions to the host's lifetime so events stop reaching callbacks
        // after destroy.
        unRegisterObserver();
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name.
        return MODULE_NAME;
    }
}
