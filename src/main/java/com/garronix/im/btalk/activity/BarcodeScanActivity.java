/*
 * Portrait camera screen that decodes a barcode from the live preview or from one gallery image.
 * It then either returns the text to the caller (when scan_result is true) or hands it to
 * QRUtil.handleQRCode, and finishes. The scan area comes from the "scan_crop" preference as four
 * dash-separated screen fractions. When the preference is absent, a default is used and initCrop
 * measures the crop view after layout and saves its fractions for later launches. The picker view
 * is built only after the camera and storage permissions are granted. From then on, scanning
 * starts in onResume and stops in onPause, guarded by mIsStop. Decode results arrive through an
 * RxJava subscription on the main thread, disposed in onDestroy.
 */
package com.garronix.im.btalk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garronix.im.base.util.Constants;
import com.garronix.im.base.util.DataUtils;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.util.QRUtil;
import com.garronix.im.btalk.view.IconFontView;
import com.garronix.im.btalk.view.ScaleGestureVew;
import com.garronix.im.btalk.view.ZoomScanGestureDetector;
import com.garronix.im.permission.PermissionCallback;
import com.garronix.im.permission.PermissionDispatcher;
import com.facebook.react.common.MapBuilder;
import com.obdetro.tool.StatusBarUtil;
import com.evsafen.sdk.tool.PageRecorder;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;
import com.evsafen.soupdate.SoUpdateUtils;
import com.evsafen.standardwormpex.toast.ShadowToast;
import com.wscandit.DecodeCodeInfo;
import com.zxing.ZXingBarcodePicker;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeScanActivity extends IMBaseActivity implements View.OnClickListener,
        PermissionCallback, ZoomScanGestureDetector.ZoomScaleListener, PageRecorder.PageStateChangeConfiger {
    private static final String TAG = "BarcodeScanActivity";

    @BindView(R.id.atom_scan_from_album)
    TextView mAlbumTv;
    @BindView(R.id.atom_capture_back_button)
    IconFontView mBackButton;
    //闪光灯
    @BindView(R.id.atom_flash_switch_new)
    ImageView mFlashView;

    @BindView(R.id.atom_ui_scale_gesture_view)
    ScaleGestureVew mScaleGestureVew;

    @BindView(R.id.atom_capture_preview)
    FrameLayout mScanPreview;

    @BindView(R.id.atom_capture_crop_view)
    RelativeLayout mScanCropView;

    @BindView(R.id.atom_capture_scan_line)
    ImageView mScanLine;

    /**
     * Left, top, width and height of the scan area as fractions of the screen, passed to
     * setScanArea in that order.
     */
    private double[] mCropRect;
    /**
     * Null until the camera permission is granted, so startScan and onPause do nothing with it
     * before then.
     */
    private ZXingBarcodePicker mPickerView;

    private long mScannerStartTime; //扫描开始的时间。
    private long mPhotoStartTime; // 选取相册照片的开始时间
    private static final int SELECT_FROM_GALLERY = PermissionDispatcher.getRequestCode();
    private final int SHOW_CAMERA = PermissionDispatcher.getRequestCode();
    // 回到Main页还是返回数据给上层页面。
    private boolean isResult = false;
    private Disposable subscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setStatusBarLightMode(getWindow(), false);
            StatusBarUtil.setStatusBackgroudColor(R.color.black, this);
        }
        setContentView(R.layout.atom_ui_activity_capture);
        //固定为竖屏。
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initBundle();
        bindViews();
        initView();
        SoUpdateUtils.checkAndUpdate(getApplicationContext());
    }


    private void initView() {


        String cropCoordinate = DataUtils.getInstance(getApplication()).getPreferences("scan_crop", "");
        // First launch: the default crop is used now. initCrop is posted so it runs after layout,
        // when the crop view has real bounds. It only saves the preference and does not change
        // mCropRect for this session.
        if (TextUtils.isEmpty(cropCoordinate)) {
            mCropRect = Constants.SCAN.DEFAULT_SCAN_CROP;
            mScanCropView.post(new Runnable() {
                @Override
                public void run() {
                    initCrop();
                }
            });
        } else {
            mCropRect = parseCrop(cropCoordinate);
        }

        // The answer arrives in responsePermission with SHOW_CAMERA, which builds the picker or
        // finishes the activity.
        PermissionDispatcher.requestPermissionWithCheck(BarcodeScanActivity.this,
                new int[]{PermissionDispatcher.CAMERA, PermissionDispatcher.WRITE_STORAGE, PermissionDispatcher.READ_STORAGE},
                BarcodeScanActivity.this, SHOW_CAMERA);
    }


    private void initBundle() {
        if (getIntent().hasExtra("scan_result")) {
            isResult = getIntent().getBooleanExtra("scan_result", false);
        }
    }

    private void bindViews() {
        ButterKnife.bind(this);
        mAlbumTv.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        mFlashView.setOnClickListener(this);
    }

    /**
     * Builds the picker to fill the preview frame and routes pinch gestures to it. It subscribes
     * to decode results and then starts scanning. startScan is called here because the onResume
     * call before the permission grant found mPickerView null.
     */
    private void initPickerView(double[] cropRect) {

        mPickerView = new ZXingBarcodePicker(this);
        mPickerView.setScanArea(cropRect[0], cropRect[1], cropRect[2], cropRect[3]);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPickerView.setLayoutParams(lp);
        mScanPreview.addView(mPickerView);

        ZoomScanGestureDetector zoomScanGestureDetector = new ZoomScanGestureDetector(this, mPickerView);
        zoomScanGestureDetector.setZoomScaleListener(this);
        mScaleGestureVew.setZoomScanGestureDetector(zoomScanGestureDetector);

        subscribe = mPickerView.observerAllDecodeSuccess()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<DecodeCodeInfo>>() {
                    @Override
                    public void accept(List<DecodeCodeInfo> list) throws Exception {
                        // An empty or null batch is ignored.
                        if(list == null || list.isEmpty()) {
                            return;
                        }
                        // Duration runs from mScannerStartTime, set in startScan, to the first
                        // decode. Only the first result of the batch is used.
                        Map<String, Object> parm = MapBuilder.<String, Object>of(
                                "duration",
                                System.currentTimeMillis() - mScannerStartTime);
                        Log.u("com.garronix.sharp.scanview.scanSuccess", JsonUtils.getGson().toJson(parm));
                        goToMain(list.get(0).getDecodeResult());
                    }
                });

        startScan();
    }


    @Override
    protected void onResume() {
        super.onResume();
        startScan();
    }


    @Override
    public void onPause() {
        super.onPause();
        if (mPickerView != null) {
            // Re-arms mIsStop so the next onResume can start scanning again. The scan line
            // animation and the torch are stopped with it.
            mIsStop.set(true);
            mPickerView.stopScan();
        }
        mScanLine.clearAnimation();
        closeFlashIfNeeded();

    }

    @Override
    protected void onDestroy() {
        if(subscribe != null && !subscribe.isDisposed()){
            subscribe.dispose();
        }
        super.onDestroy();
    }

    // 防止onPause和onResume反复调用时多次执行startScan
    private AtomicBoolean mIsStop = new AtomicBoolean(true);

    private void startScan() {

        // Only the caller that flips the flag from true to false starts a scan, so repeated
        // onResume calls do not start twice. The flag is cleared only once mPickerView exists,
        // and only onPause sets it back.
        if (mPickerView != null && mIsStop.compareAndSet(true, false)) {
            if (mPickerView != null) {
                Log.u("com.garronix.sharp.scanview.beginScan", "{}");
                // Start time for the duration logged on a successful decode.
                mScannerStartTime = System.currentTimeMillis();
                mPickerView.startScan();
                startAnimation();
            }
        }
    }

    private void startAnimation() {

        // X stays fixed while Y runs from -0.1 to 1.0 of the parent's height. The line sweeps from
        // just above the crop area to its bottom every 2000 ms and restarts without end.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -0.1f,
                Animation.RELATIVE_TO_PARENT, 1.0f
        );
        translateAnimation.setDuration(2000);
        translateAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        translateAnimation.setRepeatMode(Animation.RESTART);
        mScanLine.startAnimation(translateAnimation);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and intents without data are ignored.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == SELECT_FROM_GALLERY) {
                // Only the first selected path is decoded, matching the single-select request sent
                // in onClick.
                ArrayList<String> selected = data.getStringArrayListExtra("sel_pics");
                if (selected != null && selected.size() > 0) {
                    Log.u("com.garronix.sharp.scanview.click.photoalbum.selectPhoto", "{}");
                    mPhotoStartTime = System.currentTimeMillis();
                    QRUtil.decodeImage(selected.get(0), new Consumer<List<DecodeCodeInfo>>() {
                        @Override
                        public void accept(List<DecodeCodeInfo> list) throws Exception {
                            // Duration counts from the photo being chosen to the decode finishing.
                            // It is logged on both success and failure.
                            Map<String, Object> parm = MapBuilder.<String, Object>of(
                                    "duration",
                                    System.currentTimeMillis() - mPhotoStartTime);
                            if (list.isEmpty()) {
                                Log.u("com.garronix.sharp.scanview.photo.scanfail", JsonUtils.getGson().toJson(parm));
                                QRUtil.showCenterToast(ApplicationUtil.getContext(), "二维码识别失败");
                            } else {
                                Log.u("com.garronix.sharp.scanview.photo.scansuccess", JsonUtils.getGson().toJson(parm));
                                DecodeCodeInfo info = list.get(0);
                                goToMain(info.getDecodeResult());
                            }
                        }
                    });

                }
            }
        }
    }

    /**
     * Turns the crop view's on-screen bounds into screen fractions with three decimals. Example:
     * bounds left 108, top 400, right 972, bottom 1264 on a 1080×2000 screen give
     * "0.100-0.200-0.800-0.432". Locale.ENGLISH keeps "." as the decimal mark so parseCrop's
     * Double.parseDouble can read the values back after splitting on "-".
     */
    private void initCrop() {
        //取扫描区域
        Rect scanRect = new Rect();
        mScanCropView.getGlobalVisibleRect(scanRect);

        Log.d(TAG, "mScanCropView:" + scanRect);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point screenSize = new Point();
        wm.getDefaultDisplay().getSize(screenSize);

        Log.d(TAG, "screenSize:" + screenSize);

        String left = String.format(Locale.ENGLISH, "%.3f", (double) scanRect.left / (double) screenSize.x);
        String top = String.format(Locale.ENGLISH, "%.3f", (double) scanRect.top / (double) screenSize.y);
        String width = String.format(Locale.ENGLISH, "%.3f", (double) (scanRect.right - scanRect.left) / (double) screenSize.x);
        String height = String.format(Locale.ENGLISH, "%.3f", (double) (scanRect.bottom - scanRect.top) / (double) screenSize.y);

        String cropRect = left + "-" + top + "-" + width + "-" + height;
        DataUtils.getInstance(getApplication()).putPreferences("scan_crop", cropRect);
        Log.d(TAG, "mCropRect:" + cropRect);
    }

    /**
     * With isResult, the text is put as "content" into the launching intent and returned with
     * RESULT_OK. Otherwise QRUtil.handleQRCode handles it. Both paths finish the activity.
     */
    private void goToMain(String result) {

        if (isResult) {
            Intent data = getIntent();
            data.putExtra("content", result);
            setResult(Activity.RESULT_OK, data);
        } else {
            QRUtil.handleQRCode(result, ApplicationUtil.getContext());
        }
        finish();
    }

    /**
     * Torch state lives in the flash view's tag. A null tag means the torch has never been
     * switched on.
     */
    private boolean isCameraFlashOn() {
        if (mFlashView.getTag() == null) {
            return false;
        }
        return (boolean) mFlashView.getTag();
    }

    /**
     * Torch mode, icon and tag always change together, so the tag keeps matching the torch.
     */
    private void switchCameraFlash() {
        if (isCameraFlashOn()) {
            mPickerView.setTorchMode("off");
            mFlashView.setImageDrawable(getResources().getDrawable(R.drawable.atom_ui_close_flash));
            mFlashView.setTag(false);
        } else {
            mPickerView.setTorchMode("on");
            mFlashView.setImageDrawable(getResources().getDrawable(R.drawable.atom_ui_open_flash));
            mFlashView.setTag(true);
        }
    }

    //页面暂停时关闭闪光灯。
    private void closeFlashIfNeeded() {
        //先判断用户手动打开了闪光灯没有，如果打开了关闭。
        if (isCameraFlashOn()) {
            switchCameraFlash();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.atom_capture_back_button) {

            onBackPressed();

        } else if (id == R.id.atom_scan_from_album) {
            Log.u("com.garronix.sharp.scanview.click.photoalbum", "{}");
            Intent intent = new Intent(this, PictureSelectorActivity.class);
            intent.putExtra("isMultiSel", false);
            intent.putExtra("isGravantarSel", false);
            startActivityForResult(intent, SELECT_FROM_GALLERY);

        } else if (id == R.id.atom_flash_switch_new) {
            switchCameraFlash();

        }
    }


    /**
     * result refers to the DEFAULT_SCAN_CROP array itself, so parsed values are written into that
     * shared array. Example: "0.100-0.200-0.800-0.432" gives {0.1, 0.2, 0.8, 0.432}. Any count
     * other than four parts returns the array unchanged, and a non-numeric part throws
     * NumberFormatException.
     */
    private double[] parseCrop(String crop) {
        double[] result = Constants.SCAN.DEFAULT_SCAN_CROP;
        String[] values = crop.split("-");
        if (values.length == 4) {
            result[0] = Double.parseDouble(values[0]);
            result[1] = Double.parseDouble(values[1]);
            result[2] = Double.parseDouble(values[2]);
            result[3] = Double.parseDouble(values[3]);
        }
        return result;
    }


    @Override
    public void responsePermission(int requestCode, boolean isGranted) {
        // Granted SHOW_CAMERA builds the picker. A denied request finishes the activity whatever
        // its code, with the toast shown only for SHOW_CAMERA.
        if (isGranted) {
            if (requestCode == SHOW_CAMERA) {
                initPickerView(mCropRect);
            }
        } else {
            if (requestCode == SHOW_CAMERA) {
                ShadowToast.show(Toast.makeText(this, "请在设置中打开存储权限和相机权限，否则无法正常使用此功能", Toast.LENGTH_LONG));
            }
            finish();
        }
    }

    @Override
    public void zoomScale(float scale) {
        // Pinch zoom is applied by the gesture detector bound to the picker; this callback only
        // logs the scale.
        Log.i(TAG, "zoomScale: " + scale);
    }

    public static void gotoActivity(final Context context) {
        // Posted to the main handler so callers on any thread can use it. scan_result is not set,
        // so a decode goes to QRUtil.handleQRCode.
        HandlerProvider.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Log.u("com.garronix.sharp.scanview.show", "{}");
                Intent intent = new Intent(context, BarcodeScanActivity.class);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public boolean configPageStateChangeInfo(JSONObject jsonObject, boolean enter) throws JSONException {
        // Gives PageRecorder the page description; returning true accepts the filled object.
        jsonObject.put("pageDesc", "扫码页");
        return true;
    }
}
