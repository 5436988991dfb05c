/*
 * Exposes audio recording to React Native JavaScript. Each call checks the audio name against the
 * module's single current session, then drives one WAudioRecorder whose asynchronous callbacks
 * settle the promise. startRecord builds a recorder that writes to a file in the shared audio
 * directory. pauseRecord and continueRecord stop and restart that same recorder, so segments build
 * up in one file, and stopRecord or cancelRecord end the session. Recording time is summed across
 * segments in mDuration, and loudness readings go to JavaScript as decibelEvent events.
 */
package com.obdetro.react.modules.audio;

import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.obdetro.react.utils.EventUtils;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.MD5Util;

import java.io.File;
import java.io.IOException;

public class AudioRecordModule extends ReactContextBaseJavaModule {

    private static final String TAG = "AudioRecordModule";

    /**
     * Passed to stop(). Only CANCEL reaches the recorder, as its cancel flag; STOP and PAUSE
     * differ only in how the promise resolves and whether session state is cleared.
     */
    private static final int STOP = 0;
    private static final int PAUSE = 1;
    private static final int CANCEL = 2;

    /**
     * Shared by every instance and evaluated once at class load; isInsideAudioDir confines
     * recordings and renames to this directory.
     */
    private static final File AUDIO_FILE = new File(ApplicationUtil.getApplication().getExternalCacheDir(), "audio");

    private WAudioRecorder mAudioRecorder;
    /**
     * Name of the session in progress. It is set as soon as startRecord passes validation and
     * cleared only after a successful stop or cancel; stop, pause and cancel reject any other
     * name.
     */
    private String mCurrentName;
    private long mStartTime = 0;
    /**
     * Milliseconds recorded so far in this session, summed over pause/continue segments and reset
     * to 0 when the session ends.
     */
    private long mDuration = 0;

    public AudioRecordModule(ReactApplicationContext reactContext) {
        super(reactContext);

        // Created when the module is first constructed so that recorder target files can be
        // written into it.
        if (!AUDIO_FILE.exists()) {
            AUDIO_FILE.mkdirs();
        }
    }

    @ReactMethod
    public void startRecord(final String audioName, final Promise promise) {
        if (TextUtils.isEmpty(audioName)) {
            promise.reject("文件名不能为空");
            Log.u(TAG, "startRecord:" + "文件名不能为空");
            return;
        }
        // Rejects names that resolve outside the audio directory, such as ../x.
        if (!isInsideAudioDir(new File(AUDIO_FILE, audioName))) {
            promise.reject("文件名不合法");
            Log.u(TAG, "startRecord:" + "文件名不合法");
            return;
        }
        // Reusing the current session's name is refused even while that session is paused;
        // continueRecord is the way to resume it.
        if (audioName.equals(mCurrentName)) {
            promise.reject("相同audioName, 不可重复启动");
            Log.u(TAG, "startRecord:" + "相同audioName, 不可重复启动");
            return;
        }

        // A different name while the recorder is still recording is also refused, so at most one
        // capture runs at a time.
        if (null != mAudioRecorder && mAudioRecorder.isRecording()) {
            promise.reject("已经开始录音，不能重复开启");
            Log.u(TAG, "startRecord:" + "已经开始录音，不能重复开启");
            return;
        }

        mCurrentName = audioName;
        Log.u(TAG, "startRecord:" + audioName + " promise:" + promise.hashCode());
        start(audioName, false, promise);
    }

    @ReactMethod
    public void stopRecord(final String audioName, final Promise promise) {
        if (TextUtils.isEmpty(audioName)) {
            promise.reject("文件名不能为空");
            Log.u(TAG, "stopRecord:" + "文件名不能为空");
            return;
        }

        // mCurrentName is null when no session exists, so every name is rejected then and the
        // message shows null.
        if (!audioName.equals(mCurrentName)) {
            String errorMsg = "错误的文件名，与正在录音的文件名不同[" + mCurrentName + "!=" + audioName + "]";
            promise.reject(errorMsg);
            Log.u(TAG, "stopRecord:" + errorMsg);
            return;
        }

        Log.u(TAG, "stopRecord:" + audioName + " promise:" + promise.hashCode());
        stop(STOP, promise);
    }

    @ReactMethod
    public void continueRecord(final String audioName, final Promise promise) {
        if (TextUtils.isEmpty(audioName)) {
            promise.reject("文件名不能为空");
            Log.u(TAG, "continueRecord:" + "文件名不能为空");
            return;
        }

        // Resumes with the existing recorder, whose target file was fixed when startRecord built
        // it, so the name given here does not choose the file.
        if (null == mAudioRecorder) {
            promise.reject("未开始录音");
            Log.u(TAG, "continueRecord:" + "未开始录音");
            return;
        }

        Log.u(TAG, "continueRecord:" + audioName + " promise:" + promise.hashCode());
        start(audioName, true, promise);
    }

    @ReactMethod
    public void pauseRecord(final String audioName, final Promise promise) {
        if (TextUtils.isEmpty(audioName)) {
            promise.reject("文件名不能为空");
            Log.u(TAG, "pauseRecord:" + "文件名不能为空");
            return;
        }

        if (!audioName.equals(mCurrentName)) {
            String errorMsg = "错误的文件名，与正在录音的文件名不同[" + mCurrentName + "!=" + audioName + "]";
            promise.reject(errorMsg);
            Log.u(TAG, "pauseRecord:" + errorMsg);
            return;
        }

        Log.u(TAG, "pauseRecord:" + audioName + " promise:" + promise.hashCode());
        // PAUSE stops the recorder but keeps the recorder, the name and the accumulated duration,
        // so continueRecord can start a new segment that is appended to the same file.
        stop(PAUSE, promise);
    }

    @ReactMethod
    public void cancelRecord(final String audioName, final Promise promise) {
        if (TextUtils.isEmpty(audioName)) {
            promise.reject("文件名不能为空");
            Log.u(TAG, "cancelRecord:" + "文件名不能为空");
            return;
        }

        if (!audioName.equals(mCurrentName)) {
            String errorMsg = "错误的文件名，与正在录音的文件名不同[" + mCurrentName + "!=" + audioName + "]";
            promise.reject(errorMsg);
            Log.u(TAG, "cancelRecord:" + errorMsg);
            return;
        }

        Log.u(TAG, "cancelRecord:" + audioName + " promise:" + promise.hashCode());
        stop(CANCEL, promise);
    }

    @ReactMethod
    public void renameAudioFile(String name, String newName, final Promise promise) {
        // The old name is used as-is inside the audio directory, so it must be the stored file
        // name.
        File oldFile = new File(AUDIO_FILE, name);
        if (!isInsideAudioDir(oldFile)) {
            promise.reject("文件名不合法");
            Log.u(TAG, "renameAudioFile:" + "文件名不合法");
            return;
        }
        if (!oldFile.exists()) {
            promise.reject("文件不存在");
            Log.u(TAG, "renameAudioFile:" + "文件不存在");
            return;
        }

        // The new file is named with the MD5Util.MD5 result of newName rather than newName itself.
        final File newFile = new File(AUDIO_FILE, MD5Util.MD5(newName));
        if (oldFile.renameTo(newFile)) {
            WritableMap result = Arguments.createMap();
            // Resolves with the containing directory's path, not the renamed file's own path.
            result.putString("path", newFile.getParentFile().getAbsolutePath());
            promise.resolve(result);
        } else {
            promise.reject("重命名失败");
            Log.u(TAG, "renameAudioFile:" + "重命名失败");
        }
    }

    /**
     * Compares canonical paths so that .. segments and links are resolved first. Appending the
     * separator makes the audio directory itself, or a sibling such as audio2, fail the prefix
     * test. For example, audio/../x resolves outside and returns false, while audio/a.m4a returns
     * true. An IOException counts as outside.
     */
    private static boolean isInsideAudioDir(File file) {
        try {
            String base = AUDIO_FILE.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A new recorder is built only for a new session; when continuing, the existing one is reused
     * so its target file carries over. The promise is settled only from onStarted or onException.
     */
    private void start(final String audioName, boolean isContinue, final Promise promise) {
        if (!isContinue) {
            mAudioRecorder = WAudioRecorderBuilder.with(getReactApplicationContext()).targetFile(new File(AUDIO_FILE, audioName)).build();
        }

        mAudioRecorder.start(new WAudioRecorder.OnAudioStartListener() {
            @Override
            public void onStarted() {
                // Resolves the JavaScript call, then timestamps the segment start for the duration
                // sum. onStarted itself arrives about 200 ms after the native start, because of
                // the recorder's scheduling.
                Log.u(TAG, "开始录音成功:" + audioName + " promise:" + promise.hashCode());
                promise.resolve("succ");
                // 录音大约比开始时间慢200毫秒
                mStartTime = System.currentTimeMillis();
            }

            @Override
            public void onDecibel(int decibel) {
                WritableMap result = Arguments.createMap();
                result.putInt("decibel", decibel);
                // Each level reading is forwarded as a decibelEvent for the current project.
                EventUtils.sendEventByProjectId(getReactApplicationContext(), getReactApplicationContext().getProjectId(), "decibelEvent", result, false);

                Log.d(TAG, "收到音量：" + decibel);
            }

            @Override
            public void onException(Exception e) {
                promise.reject("开始录音失败：" + e.getMessage());
                Log.u(TAG, "开始录音失败：" + audioName + " promise:" + promise.hashCode(), e);
            }
        });
    }

    private void stop(final int type, final Promise promise) {
        if (null == mAudioRecorder) {
            promise.reject("未开始录音");
            Log.u(TAG, "stop_fail:" + type + " promise:" + promise.hashCode());
            return;
        }

        // Only a cancel discards the segment; stop and pause both keep it by having the recorder
        // append it to the target file.
        boolean isCancell = (type == CANCEL);
        mAudioRecorder.stop(new WAudioRecorder.OnAudioStopListener() {
            @Override
            public void onStoped(final File audioFile) {
                // Moves to the native-modules queue thread before updating mDuration and the
                // session fields.
                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "onStoped: success: " + audioFile.getAbsolutePath());
                        // 计算录音时长
                        mDuration += System.currentTimeMillis() - mStartTime;
                        // Adds this segment's time to the total. For example, 5000 ms before a
                        // pause plus 3000 ms after continuing gives duration 8000 on the final
                        // stop. STOP reports the target path and that total, while PAUSE and
                        // CANCEL only resolve succ.
                        if (type == STOP) {
                            WritableMap result = Arguments.createMap();
                            result.putString("path", audioFile.getAbsolutePath());
                            result.putInt("duration", (int) mDuration);
                            promise.resolve(result);
                            Log.u(TAG, "stop_success:" + type + " promise:" + promise.hashCode());
                        } else {
                            promise.resolve("succ");
                            Log.u(TAG, "cancel_success:" + type + " promise:" + promise.hashCode());
                        }

                        // PAUSE leaves the session intact for continueRecord; STOP and CANCEL end
                        // it so that a later startRecord starts fresh.
                        if (type == STOP || type == CANCEL) {
                            mCurrentName = null;
                            mAudioRecorder = null;
                            mDuration = 0;
                        }
                    }
                });
            }

            @Override
            public void onException(Exception e) {
                Log.u(TAG, "onStopException:" + type + " promise:" + promise.hashCode(), e);
                // On failure the session fields are left as they were.
                promise.reject("停止失败:" + e.getMessage());
            }
        }, isCancell);
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this name.
        return "RNXAudioRecordModule";
    }
}
