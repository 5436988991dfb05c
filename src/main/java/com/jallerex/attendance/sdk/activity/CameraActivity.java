/*
 * Runs a portrait capture screen for card or document photos. surfaceCreated opens the camera on a
 * worker thread, which posts MSG_OPEN_CAMERA_SUCCESS or MSG_OPEN_CAMERA_ERROR to handleMessage; on
 * success it shows the controls, starts preview and begins autofocus. A shutter press ends in
 * onPictureTaken, where save crops the JPEG to the on-screen framing rectangle, rotates it upright
 * and writes it to the cache directory. The screen then switches to a review state: confirm
 * returns the file Uri to the caller and back restarts preview. The flags previewing, hasSurface
 * and paused, together with whether camera is null, encode the state, and onPause stops preview
 * and releases the camera.
 */
package com.jallerex.attendance.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.jallerex.attendance.sdk.R;
import com.jallerex.attendance.sdk.utils.CameraUtils;
import com.jallerex.attendance.sdk.widget.RectangleView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照界面
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PictureCallback {

    /**
     * Intent extra key: the values "idcard" and "bankcard" switch the frame to a card shape; any
     * other or missing value gives a square frame.
     */
    public static final String FRAMING_MODE_KEY = "FRAMING_MODE";

    /**
     * Intent extra key for the frame's hint text, forwarded as-is, including null when the extra
     * is absent.
     */
    public static final String RECTANG_TEXT_HINT_KEY = "RECTANG_TEXT_HINT";

    /**
     * 图片裁剪图像缓存路径
     */
    private final static String IMAGE_CACHE_UPLOAD = "woqu_image_crop.jpg";

    /**
     * Message codes posted by initCamera's worker thread; they must differ from R.id.auto_focus,
     * which handleMessage also receives.
     */
    private static final int MSG_OPEN_CAMERA_SUCCESS = 99;

    private static final int MSG_OPEN_CAMERA_ERROR = 100;

    /**
     * Preview size in landscape orientation (long side in x), computed once by
     * initFromCameraParameters and reused each time the camera is reopened.
     */
    private Point cameraResolution;

    private Camera camera;

    /**
     * Reused for every autofocus request; stopPreview clears the handler and code that
     * requestAutoFocus gives it.
     */
    private AutoFocusCallback autoFocusCallback;

    /**
     * True between surfaceCreated and surfaceDestroyed; keeps initCamera from running twice for
     * one surface and helps onBackPressed recognise the review state.
     */
    private boolean hasSurface;

    /**
     * Set on the first open so the screen-based preview size is computed only once per activity
     * instance.
     */
    private boolean initialized;

    /**
     * Mirrors whether camera preview is running; startPreview, stopPreview and requestAutoFocus
     * check it so they do not act on a preview in the wrong state.
     */
    private boolean previewing;

    /**
     * Volatile because openDriver reads it on the worker thread while onPause and onResume write
     * it on the main thread.
     */
    private volatile boolean paused;

    /**
     * File Uri of the last saved crop; the confirm button does nothing while it is null.
     */
    private Uri uri;

    SurfaceView surfaceView;

    ImageView previewImageView;

    ViewGroup previewImageViewContainer;

    ViewGroup cameraLoadMessageContainer;

    RectangleView rectangleView;

    Button cameraBtn;

    Button cameraBackBtn;

    Button cameraCloseBtn;

    Button cameraOkBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.woqu_activity_camera;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        surfaceView = findViewById(R.id.preview_camera);
        previewImageView = findViewById(R.id.preview_view);
        previewImageViewContainer = findViewById(R.id.preview_view_container);
        cameraLoadMessageContainer = findViewById(R.id.camera_load_message_container);
        rectangleView = findViewById(R.id.rectangle_view);
        cameraBtn = findViewById(R.id.camera_btn);
        cameraBackBtn = findViewById(R.id.camera_back_btn);
        cameraCloseBtn = findViewById(R.id.camera_close_btn);
        cameraOkBtn = findViewById(R.id.camera_ok_btn);

        Intent intent = getIntent();
        //画框模式（身份证和银行卡）
        String framingMode = intent.getStringExtra(FRAMING_MODE_KEY);
        //画框比例
        double ratio = 1.0;
        // A missing or empty mode keeps the ratio at 1.0.
        if (!TextUtils.isEmpty(framingMode)) {
            switch (framingMode) {
                case "idcard":
                case "bankcard":
                    // 卡片高宽比
                    ratio = 0.6352941176470588;
                    break;
            }
        }
        // The frame's height-to-width ratio; the card modes use the card proportion given above.
        rectangleView.setRatio(ratio);

        String textHint = intent.getStringExtra(RECTANG_TEXT_HINT_KEY);
        rectangleView.setTextHint(textHint);

        cameraBtn.setOnClickListener(this);
        cameraBackBtn.setOnClickListener(this);
        cameraOkBtn.setOnClickListener(this);
        cameraCloseBtn.setOnClickListener(this);

        // Opening the camera is driven by the surface lifecycle, so this registration must happen
        // before the surface is created.
        surfaceView.getHolder().addCallback(this);
        autoFocusCallback = new AutoFocusCallback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared so a later openDriver call is allowed to open the camera.
        paused = false;
        surfaceView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set before closing, so a worker thread still pending from initCamera skips opening;
        // openDriver and closeDriver are synchronized on the activity, so they cannot interleave.
        paused = true;
        stopPreview();
        closeDriver();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        //点击拍照
        if (id == R.id.camera_btn) {
            takePicture();
        } else if (id == R.id.camera_back_btn) { //返回
            // Retake: preview restarts and autofocus resumes, then the layout goes back to capture
            // mode.
            startPreview();
            requestAutoFocus(handler, R.id.auto_focus);
            cameraOkBtn.setVisibility(View.GONE);
            cameraBackBtn.setVisibility(View.GONE);
            cameraBtn.setVisibility(View.VISIBLE);
            cameraCloseBtn.setVisibility(View.VISIBLE);
            previewImageViewContainer.setVisibility(View.GONE);
        } else if (id == R.id.camera_ok_btn) { //确认上传
            // Returns the saved image Uri under the key "data" with RESULT_OK; without a saved
            // image the button has no effect.
            if (this.uri != null) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", this.uri);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (id == R.id.camera_close_btn) {
            finish();
        }
    }

    private void takePicture() {
        if (camera != null) {
            // Only the JPEG callback is supplied; the result arrives in onPictureTaken.
            camera.takePicture(null, null, this);
        }
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        // This callback is the only caller of initCamera, so reopening the camera after onPause
        // depends on the surface being recreated after surfaceDestroyed cleared hasSurface.
        if (!hasSurface) {
            initCamera(holder);
        }
        hasSurface = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private void initCamera(final SurfaceHolder surfaceHolder) {
        // Opening runs off the main thread. Any exception, including the IOException for a null
        // camera, becomes MSG_OPEN_CAMERA_ERROR. If paused is set, openDriver returns without
        // opening and success is still posted; startPreview and requestAutoFocus then do nothing
        // because camera is null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    openDriver(surfaceHolder);
                    handler.sendEmptyMessage(MSG_OPEN_CAMERA_SUCCESS);
                } catch (Exception e) {
                    handler.sendEmptyMessage(MSG_OPEN_CAMERA_ERROR);
                }
            }
        }).start();
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        // isDestory comes from the base class; messages arriving after teardown are dropped so no
        // view is touched.
        if (isDestory) return;

        int what = message.what;
        if (what == MSG_OPEN_CAMERA_SUCCESS) {
            surfaceView.setVisibility(View.VISIBLE);
            rectangleView.setVisibility(View.VISIBLE);
            cameraBtn.setVisibility(View.VISIBLE);
            cameraCloseBtn.setVisibility(View.VISIBLE);
            cameraLoadMessageContainer.setVisibility(View.GONE);
            startPreview();
            requestAutoFocus(handler, R.id.auto_focus);
        } else if (what == MSG_OPEN_CAMERA_ERROR) {
            cameraLoadMessageContainer.setVisibility(View.VISIBLE);
            surfaceView.setVisibility(View.GONE);
            rectangleView.setVisibility(View.GONE);
            cameraBtn.setVisibility(View.GONE);
            cameraCloseBtn.setVisibility(View.GONE);
        } else if (what == R.id.auto_focus && previewing) {
            // Keep requesting autofocus while previewing.
            requestAutoFocus(handler, R.id.auto_focus);
        }
    }

    /**
     * Opens the camera driver and initializes the hardware parameters.
     *
     * @param holder The surface object which the camera will draw preview frames into.
     * @throws IOException Indicates the camera driver failed to open.
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // Does nothing while a camera is already open or the activity is paused. Camera.open
        // returns null when there is no back-facing camera, which is turned into IOException for
        // initCamera.
        if (camera == null && !paused) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException();
            }
            // Preview frames are bound to the surface before parameters are applied; the preview
            // itself starts later on the main thread.
            camera.setPreviewDisplay(holder);
            if (!initialized) {
                initialized = true;
                initFromCameraParameters(camera);
            }
            setCameraParameters(camera);
        }
    }

    /**
     * 开始预览
     */
    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    /**
     * 停止预览
     */
    public void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
            // handleMessage also ignores R.id.auto_focus once previewing is false, so the focus
            // loop stops either way.
            autoFocusCallback.setHandler(null, 0);
        }
    }

    /**
     * 关闭相机
     */
    public synchronized void closeDriver() {
        // Release lets the next openDriver, or another app, open the camera; nulling the field
        // makes every other method see the closed state.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Camera.PictureCallback中的方法，拍照结束呼叫
     *
     * @param data   camera返回的图片数据
     * @param camera 返回相关的Camera对象
     */
    public void onPictureTaken(byte[] data, Camera camera) {
        // Only JPEG data is handled; setCameraParameters requests JPEG, and any other format
        // leaves the screen unchanged.
        switch (camera.getParameters().getPictureFormat()) {
            case PixelFormat.JPEG:
                // Syncs the previewing flag with the stopped preview, which puts onBackPressed
                // into the review branch.
                stopPreview();
                String objOutput = save(data);
                // A null path means too little cache space or a failure while decoding, cropping
                // or writing; the capture layout then stays with preview stopped.
                if (objOutput != null) {
                    File output = new File(objOutput);
                    uri = Uri.fromFile(output);
                    previewImageViewContainer.setVisibility(View.VISIBLE);
                    cameraOkBtn.setVisibility(View.VISIBLE);
                    cameraBackBtn.setVisibility(View.VISIBLE);
                    cameraBtn.setVisibility(View.GONE);
                    cameraCloseBtn.setVisibility(View.GONE);
                    cameraBackBtn.startAnimation(AnimationUtils.loadAnimation(this, R.anim.woqu_camera_back_btn_in));
                    cameraOkBtn.startAnimation(AnimationUtils.loadAnimation(this, R.anim.woqu_camera_ok_btn_in));

                    Picasso picasso = Picasso.with(this);
                    // Every capture reuses the same file and Uri, so Picasso's cached image for it
                    // is dropped before loading; otherwise the previous photo could appear.
                    picasso.invalidate(uri);
                    picasso.load(uri).into(previewImageView);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Review state: the surface exists and the camera is open but preview stopped after a
        // capture, so back acts like retake; in every other state it acts like close.
        if (this.hasSurface && !this.previewing && this.camera != null) { //此时是拍照预览状态
            onClick(cameraBackBtn);
        } else { //此时是等待拍照状态
            onClick(cameraCloseBtn);
        }
    }

    /**
     * 自动对焦
     *
     * @param handler   Handler值
     * @param message   message
     */
    public void requestAutoFocus(Handler handler, int message) {
        // Ignored unless preview is running; handleMessage calls this again on each
        // R.id.auto_focus, which keeps focusing repeatedly while previewing.
        if (camera != null && previewing) {
            autoFocusCallback.setHandler(handler, message);
            camera.autoFocus(autoFocusCallback);
        }
    }

    /**
     * 设置相机参数
     *
     * @param camera camera对象
     */
    @SuppressLint("InlinedApi")
    private void setCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();

        // cameraResolution is landscape to match the sensor. setDisplayOrientation(90) below
        // rotates only the on-screen preview, not the captured data, which is why save rotates the
        // bitmap itself.
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        // The picture size stays at the camera default when CameraUtils finds no size.
        Camera.Size size = CameraUtils.findBestPictureSize(camera);
        if (size != null) {
            parameters.setPictureSize(size.width, size.height);
        }

        parameters.setPictureFormat(PixelFormat.JPEG);
        parameters.setFlashMode(Parameters.FLASH_MODE_AUTO);
        parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
        parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
        parameters.set("orientation", "portrait");

        camera.setParameters(parameters);
        // 旋转90度
        camera.setDisplayOrientation(90);
    }

    /**
     * Reads, one time, values from the camera that are needed by the app.
     */
    @SuppressWarnings("deprecation")
    private void initFromCameraParameters(Camera camera) {
        Parameters parameters = camera.getParameters();
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point theScreenResolution = new Point(display.getWidth(), display.getHeight());
        Point screenResolution = new Point();
        screenResolution.x = theScreenResolution.x;
        screenResolution.y = theScreenResolution.y;

        // preview size is always something like 480*320, other 320*480
        if (theScreenResolution.x < theScreenResolution.y) {
            // A portrait screen such as 1080x1920 is swapped to 1920x1080 so it can be compared
            // with landscape preview sizes.
            screenResolution.set(theScreenResolution.y, theScreenResolution.x);
        }
        cameraResolution = getCameraResolution(parameters, screenResolution);
    }

    private Point getCameraResolution(Parameters parameters, Point screenResolution) {
        // Reads the raw list of supported preview sizes; the singular key is a fallback for
        // devices that only report that one.
        String previewSizeValueString = parameters.get("preview-size-values");
        // saw this on Xperia
        if (previewSizeValueString == null) {
            previewSizeValueString = parameters.get("preview-size-value");
        }
        Point cameraResolution = null;
        if (previewSizeValueString != null) {
            cameraResolution = CameraUtils.findBestPreviewSizeValue(previewSizeValueString, screenResolution);
        }
        // Used when there is no list or no match; each side is rounded down to a multiple of 8,
        // e.g. 2340x1080 becomes 2336x1080.
        if (cameraResolution == null) {
            // Ensure that the camera resolution is a multiple of 8, as the screen may not be.
            cameraResolution = new Point((screenResolution.x >> 3) << 3, (screenResolution.y >> 3) << 3);
        }
        return cameraResolution;
    }

    /**
     * 生成文件并保存
     *
     * @param data byte[]
     * @return String
     */
    private String save(byte[] data) {
        Bitmap bmp;
        double ratioTmp;
        int width, height;
        int x, y;
        int displayHeight;
        int bitmapWidth;
        int bitmapHeight;

        try {
            // Free space is checked in the cache directory, where the crop is written, against the
            // size of the received JPEG bytes.
            String sdCard = getApplication().getCacheDir().getPath();
            StatFs sf = new StatFs(sdCard);
            double sdCardUseSize = (double) sf.getAvailableBlocks() * sf.getBlockSize();
            if (sdCardUseSize < data.length) { //检查缓存空间是否足够
                return null;
            }
            bmp = BitmapFactory.decodeByteArray(data, 0, data.length);

            // The frame rectangle is in screen pixels of the portrait view, while the decoded
            // bitmap is in landscape sensor orientation.
            Rect frame = rectangleView.getFramingRect();
            width = frame.width();
            height = frame.height();

            //象素高度
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            displayHeight = wm.getDefaultDisplay().getHeight();

            bitmapWidth = bmp.getWidth();
            bitmapHeight = bmp.getHeight();

            // 屏幕像素到图片像素的换算比例
            ratioTmp = ((double) bitmapWidth * 1d / displayHeight);

            // Example: a 4000x3000 picture and a display height of 2000 give a ratio of 2.0, so a
            // 900x572 frame becomes 1800x1144 picture pixels.
            width = (int) ((double) width * ratioTmp);
            height = (int) ((double) height * ratioTmp);
            // 图片旋转了90度，画框的宽对应图片的高，居中裁剪
            x = (bitmapWidth - height) / 2;
            // Continuing the example: x = (4000 - 1144) / 2 = 1428 and y = (3000 - 1800) / 2 =
            // 600, so the crop is 1144 wide and 1800 tall in the sensor image, centred like the
            // on-screen frame.
            y = (bitmapHeight - width) / 2;

            Matrix matrix = new Matrix();
            matrix.reset();
            matrix.postRotate(90);
            // The crop is cut from the landscape bitmap and rotated 90 degrees in the same call,
            // giving an upright 1800x1144 image in the example, with filtering on.
            Bitmap croppedImage = Bitmap.createBitmap(bmp, x, y, height, width, matrix, true);
            // Fixed name in the cache directory: each capture overwrites the previous file.
            File output = new File(getApplication().getCacheDir(), IMAGE_CACHE_UPLOAD);
            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(output));
            try {
                // JPEG quality 80; the stream is closed in finally even if compress or flush
                // throws.
                croppedImage.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
            return output.getPath();
        } catch (Exception e) {
            // Any exception from decoding, cropping or writing yields null, so onPictureTaken
            // leaves the review controls hidden.
            return null;
        }
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }
}
