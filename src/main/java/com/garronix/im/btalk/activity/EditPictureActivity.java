/*
 * Lets the user draw over a photo, then either send the result or open forward options. onCreate
 * sets up the action bar and views, reads the path and forward flag from the intent, and then
 * starts an asynchronous load. That load decodes the file on an IO thread at screen bounds and
 * rotates it by the stored degree. On the main thread, the drawing view is sized to the bitmap and
 * a red marker pen is attached. Send saves the drawn bitmap to a new jpg and posts its path on
 * EventBus, while forward mode opens the action sheet instead. The activity stays registered on
 * EventBus from onCreate to onDestroy, so a CloseEditEvent can close it.
 */
package com.garronix.im.btalk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.FileUtils;
import com.garronix.im.base.util.graphics.BitmapHelper;
import com.garronix.im.base.util.graphics.ImageUtils;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.view.BtActionBar;
import com.garronix.im.btalk.view.EditPictureView.DrawAttribute;
import com.garronix.im.btalk.view.EditPictureView.DrawingBoardView;
import com.garronix.im.btalk.view.EditPictureView.ScrawlTools;
import com.garronix.im.btalk.view.imageActionSheetView.ImageFunClickManager;
import com.obdetro.react.utils.BitmapUtils;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.Log;
import com.evsafen.standardwormpex.toast.ShadowToast;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.UUID;

public class EditPictureActivity extends IMBaseActivity implements View.OnClickListener {
    public static final String TAG = "EditPictureActivity";
    // 图片编辑
    private static final ImageFunClickManager.ClickFun[] CLICK_FUNS = new ImageFunClickManager.ClickFun[]{
            ImageFunClickManager.ClickFun.forwardAndSave,
            ImageFunClickManager.ClickFun.forwardLocal,
            ImageFunClickManager.ClickFun.cancel
    };
    /**
     * Rebuilt on every load, so each reset starts from a fresh drawing state bound to the new
     * bitmap.
     */
    private ScrawlTools casualWaterUtil = null;
    private Button mResetBtn;
    private Button mEditBtn;
    private String mPath;
    private DrawingBoardView drawView;
    /**
     * Holds the current bitmap load so onDestroy can cancel it.
     */
    private Disposable subscribe;
    /**
     * Set from the intent, and chooses whether the right action-bar text sends or forwards.
     */
    private boolean isForward = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atom_ui_activity_edit_picture);
        initActionBar();
        initViews();
        // Must run before setBackgroundBitmap, since the load reads mPath.
        initData();
        setBackgroundBitmap();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Disposing stops a late load from resizing views or calling finish on a destroyed
        // activity.
        if (subscribe != null && !subscribe.isDisposed()) {
            subscribe.dispose();
        }
    }

    public void initViews() {
        mResetBtn = (Button) findViewById(R.id.btn_reset);
        mEditBtn = (Button) findViewById(R.id.btn_edit);
        drawView = (DrawingBoardView) findViewById(R.id.drawView);
        mResetBtn.setOnClickListener(this);
        mEditBtn.setOnClickListener(this);
    }

    public void initData() {
        Intent intent = getIntent();
        // These keys are the ones jumpEditByForward writes.
        mPath = intent.getStringExtra("camera_path");
        isForward = intent.getBooleanExtra("edit_forward", false);
    }

    public void initActionBar() {
        BtActionBar btActionBar = (BtActionBar) findViewById(R.id.my_action_bar);
        btActionBar.getRightText().setVisibility(View.VISIBLE);
        btActionBar.getRightText().setText("发送");
        btActionBar.getTitleTextview().setText("编辑图片");
        setActionBar(btActionBar);
        btActionBar.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isForward) {
                    onclickSendMessage();
                } else {
                    onclickForwardMessage();
                }
            }
        });
    }

    private void onclickForwardMessage() {
        // The sheet offers forward-and-save, forward-local and cancel, and works on the bitmap as
        // currently drawn.
        ImageFunClickManager.getInstance().showEditDialog(EditPictureActivity.this, CLICK_FUNS, drawView.getDrawBitmap());
    }

    private void onclickSendMessage() {
        Log.u("com.garronix.sharp.edit.image.send", "{}");
        Bitmap drawBitmap = drawView.getDrawBitmap();

        // A random UUID name keeps each saved edit from overwriting an earlier one in the external
        // files dir.
        String filename = UUID.randomUUID().toString() + ".jpg";
        File file = new File(FileUtils.getExternalFilesDir(EditPictureActivity.this), filename);
        ImageUtils.saveBitmap(drawBitmap, file);

        // Listeners receive the absolute path of the saved jpg, and the editor then closes.
        EventBus.getDefault().post(new EventBusEvent.NewPictureEdit(file.getAbsolutePath()));

        finish();
    }

    private void setBackgroundBitmap() {
        subscribe = Observable.just(mPath)
                .subscribeOn(Schedulers.io())
                .map(new Function<String, Bitmap>() {
                    @Override
                    public Bitmap apply(String s) throws Exception {
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        // The decode is bounded by the screen size, for example 1080 by 1920
                        // pixels, rather than by the file's full size.
                        Bitmap bitmap = BitmapHelper.decodeFile(mPath, dm.widthPixels, dm.heightPixels);
                        int bitmapDegree = BitmapUtils.readPictureDegree(mPath); //获取图片旋转角度
                        // The rotation by the degree read from the file gives the image its
                        // displayed orientation.
                        bitmap = BitmapUtils.rotateBitmap(bitmap, bitmapDegree); //对图片进行旋转得到真正显示的图片
                        // RxJava 2 does not let map emit null, so a null result reaches the error
                        // consumer, which shows the same toast and finishes.
                        if (bitmap == null || bitmap.isRecycled()) {
                            bitmap = null;
                        }
                        return bitmap;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        if (bitmap == null) {
                            ShadowToast.show(Toast.makeText(EditPictureActivity.this, "文件异常,请重试", Toast.LENGTH_SHORT));
                            finish();
                            return;
                        }
                        // The cast assumes the drawing view sits in a LinearLayout; the view takes
                        // the bitmap's exact pixel size.
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) drawView.getLayoutParams();
                        layoutParams.width = bitmap.getWidth();
                        layoutParams.height = bitmap.getHeight();
                        drawView.setLayoutParams(layoutParams);
                        casualWaterUtil = new ScrawlTools(ApplicationUtil.getContext(), drawView, bitmap);
                        Bitmap markerBitmap = BitmapFactory.decodeResource(ApplicationUtil.getApplication().getResources(),
                                R.drawable.atom_ui_marker);
                        // The drawing pen is the water-pen mode, using the marker drawable as its
                        // brush image, in red.
                        casualWaterUtil.creatDrawPainter(DrawAttribute.DrawStatus.PEN_WATER, markerBitmap, Color.RED);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ShadowToast.show(Toast.makeText(EditPictureActivity.this, "文件异常,请重试", Toast.LENGTH_SHORT));
                        finish();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reset:
                // Reset reloads from the original path asynchronously, so both visibility changes
                // happen before the new bitmap arrives.
                drawView.setVisibility(View.GONE);
                setBackgroundBitmap();
                drawView.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_edit:
                // The button's label doubles as the mode state: each click flips editing and swaps
                // between the two labels.
                if ("编辑模式".equals(mEditBtn.getText().toString())) {
                    drawView.setEditable(true);
                    mEditBtn.setText("浏览模式");
                } else {
                    drawView.setEditable(false);
                    mEditBtn.setText("编辑模式");
                }
                break;
        }
    }

    /**
     * Greenrobot EventBus delivers this on the main thread, so finish is called there.
     */
    public void onEventMainThread(EventBusEvent.CloseEditEvent event) {
        finish();
    }

    /**
     * Starts the editor with the path and forward flag under the keys that initData reads.
     */
    public static void jumpEditByForward(Context context, String pathForward, final boolean isForward) {
        Intent intent = new Intent(context, EditPictureActivity.class);
        intent.putExtra("camera_path", pathForward);
        intent.putExtra("edit_forward", isForward);
        context.startActivity(intent);
    }
}
