/*
 * Shows how storage splits between the app's cache directories, other used space and free space,
 * as three texts and a pie bitmap, and offers a button that deletes the caches. onCreate binds the
 * views and sizes the pie at 200dp square. Each onResume runs calculate, which measures the caches
 * and builds both pie bitmaps on BackgroundExecutor, then posts to the activity's handler to fill
 * in the texts and wire the button. onPause detaches and recycles both bitmaps, which is why every
 * resume rebuilds them.
 */
package com.garronix.im.btalk.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garronix.im.base.common.BackgroundExecutor;
import com.garronix.im.base.common.BtalkIMApp;
import com.garronix.im.base.util.FileUtils;
import com.garronix.im.base.util.Utils;
import com.garronix.im.base.util.graphics.MyDiskCache;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.view.BtActionBar;
import com.evsafen.standardwormpex.toast.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class CalculateCacheActivity extends IMBaseActivity {
    private LinearLayout mCacheInfoLl;
    private TextView mCostTv;
    private TextView mOtherTv;
    private TextView mFreeTv;
    private ImageView mSectorImg;
    private Button mCleanBtn;

    /**
     * Pixel size of both pie bitmaps, set once in onCreate from 200dp.
     */
    private int mWidth;
    private int mHeight;

    /**
     * mBitmap is the pie before cleaning and mAfterBitmap the pie with the cache share merged into
     * free space; both are built on the background thread, shown on the main thread and recycled
     * in onPause.
     */
    private Bitmap mBitmap;
    private Bitmap mAfterBitmap;

    /**
     * Relies on setContentView having run, because it looks the action bar up by id.
     */
    public void initView() {
        BtActionBar actionBar =  (BtActionBar)findViewById(R.id.atom_calculate_cache_action_bar);
        setActionBar(actionBar);
        TextView title = actionBar.getTitleTextview();
        title.setText("缓存");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atom_ui_activity_calculate_cache);

        bindViews();
        mWidth = Utils.dipToPixels(this, 200f);
        mHeight = Utils.dipToPixels(this, 200f);

        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume because onPause has recycled the previous bitmaps.
        calculate();
    }

    @Override
    public void onPause() {
        // The image is cleared before recycling so the ImageView no longer refers to a bitmap that
        // is about to be recycled.
        mSectorImg.setImageBitmap(null);
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }

        if (mAfterBitmap != null && !mAfterBitmap.isRecycled()) {
            mAfterBitmap.recycle();
            mAfterBitmap = null;
        }

        super.onPause();
    }

    private void bindViews() {
        mCacheInfoLl = findViewById(R.id.atom_clean_cache_info_rl);
        mCostTv = findViewById(R.id.atom_clean_cache_cost_tv);
        mOtherTv = findViewById(R.id.atom_clean_cache_other_tv);
        mFreeTv = findViewById(R.id.atom_clean_cache_free_tv);
        mSectorImg = findViewById(R.id.atom_clean_cache_sector_img);
        mCleanBtn = findViewById(R.id.atom_clean_cache_clean_btn);
    }

    private void calculate() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The same list is captured by the click handler, so the directories deleted are
                // exactly those whose sizes were summed here.
                final List<File> files = Arrays.asList(MyDiskCache.getAllCacheDir());
                long costSize = 0, imSize, freeSize, fsSize;

                for (File f : files)
                    costSize += FileUtils.getDirSize(f);

                fsSize = FileUtils.calculateDiskSize(FileUtils.getExternalFilesDir(BtalkIMApp.getContext()));
                freeSize = FileUtils.calculateDiskFree(FileUtils.getExternalFilesDir(BtalkIMApp.getContext()));
                // Other space is whatever is used but not cache: for example, 64 GB total, 20 GB
                // free and 4 GB cache leave 40 GB.
                imSize = fsSize - freeSize - costSize;

                final String costStr = FileUtils.formatByteSize(costSize);
                final String freeStr = FileUtils.formatByteSize(freeSize);
                final String imStr = FileUtils.formatByteSize(imSize);
                final String afterFreeStr = FileUtils.formatByteSize(costSize + freeSize);

                // Shares of the total size drive both the percentages and the arc angles: 4 GB of
                // 64 GB gives 0.0625, shown as 6.25% and drawn as 22.5 degrees.
                final float costMultiplier = costSize * 1.0f / fsSize;
                final float freeMultiplier = freeSize * 1.0f / fsSize;
                final float imMultiplier = imSize * 1.0f / fsSize;
                // After cleaning, the cache share counts as free, so the after pie is drawn with a
                // cost of 0 and this combined free share.
                final float after = costMultiplier + freeMultiplier;

                mBitmap = createSector(mWidth, mHeight, costMultiplier, freeMultiplier);
                mAfterBitmap = createSector(mWidth, mHeight, 0, after);

                // costSize is reassigned in the loop, so this final copy is what the posted
                // Runnable can capture.
                final long costBytes = costSize;
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // With no cache bytes there is nothing to delete, so the button is made
                        // unclickable and grey.
                        if (costBytes == 0) {
                            mCleanBtn.setClickable(false);
                            mCleanBtn.setBackground(getResources().getDrawable(R.drawable.atom_ui_common_button_gray_selector));
                        } else {
                            mCleanBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Removes every directory from the earlier scan, then shows
                                    // the after state from the values already computed instead of
                                    // rescanning.
                                    for (File f : files)
                                        FileUtils.removeDir(f);

                                    ShadowToast.show(Toast.makeText(CalculateCacheActivity.this.getBaseContext(), "清除成功", Toast.LENGTH_SHORT));
                                    mCleanBtn.setClickable(false);
                                    mCleanBtn.setBackground(getResources().getDrawable(R.drawable.atom_ui_common_button_gray_selector));

                                    // After cleaning, the cache reads 0, free becomes cost plus
                                    // free, and the other share stays as it was.
                                    mCostTv.setText("0 Byte\n(" + String.format("%.2f%%", 0f) + ")");
                                    mFreeTv.setText(afterFreeStr + "\n(" + String.format("%.2f%%", after * 100) + ")");
                                    mOtherTv.setText(imStr + "\n(" + String.format("%.2f%%", imMultiplier * 100) + ")");
                                    mSectorImg.setImageBitmap(mAfterBitmap);
                                }
                            });
                            mCleanBtn.setClickable(true);
                            mCleanBtn.setBackground(getResources().getDrawable(R.drawable.atom_ui_common_button_blue_selector));
                        }

                        // Runs in both branches, so the before pie and the texts appear whether or
                        // not the button is enabled.
                        mSectorImg.setImageBitmap(mBitmap);
                        mSectorImg.setVisibility(View.VISIBLE);

                        mCostTv.setText(costStr + "\n(" + String.format("%.2f%%", costMultiplier * 100) + ")");
                        mFreeTv.setText(freeStr + "\n(" + String.format("%.2f%%", freeMultiplier * 100) + ")");
                        mOtherTv.setText(imStr + "\n(" + String.format("%.2f%%", imMultiplier * 100) + ")");

                        mCacheInfoLl.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Paints the whole circle in the other colour, then the cost wedge sweeping counterclockwise
     * from 0 degrees (negative sweep), then the free wedge starting where cost ended; whatever
     * stays uncovered reads as other. With cost 0.0625 and free 0.3125, cost spans 0 to -22.5
     * degrees and free spans -22.5 to -135.
     */
    private Bitmap createSector(int width, int height, float cost, float free) {
        Bitmap bt = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bt);
        Paint p = new Paint();
        p.setColor(getResources().getColor(R.color.atom_ui_file_sys_other));
        RectF rt = new RectF(0, 0, width, height);
        canvas.drawOval(rt, p);

        p.setColor(getResources().getColor(R.color.atom_ui_file_sys_cost));
        // A non-zero share below 0.1% would make a wedge too thin to see, so a radius line along 0
        // degrees marks it instead.
        if (cost < 0.001 && cost != 0)
            canvas.drawLine(rt.centerX(), rt.centerY(), rt.right, rt.centerY(), p);
        canvas.drawArc(rt, 0, -(cost * 360), true, p);

        p.setColor(getResources().getColor(R.color.atom_ui_file_sys_free));
        canvas.drawArc(rt, -(cost * 360), -(free * 360), true, p);

        return bt;
    }
}
