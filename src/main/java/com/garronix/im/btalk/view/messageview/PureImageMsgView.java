/*
 * Sizes and loads one chat image. showImage scales the given pixel size up or down toward a target
 * area, then clamps it to a box half the screen wide with a 9:16 height. It applies that size to
 * both the Fresco view and its crop frame before starting the load, and keeps the result for
 * getImgSize.
 */
package com.garronix.im.btalk.view.messageview;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.garronix.im.base.common.BtalkIMApp;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.base.util.Utils;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.view.LoadingProgressBarDrawable;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

public class PureImageMsgView extends LinearLayout {
    /**
     * common image view
     */
    private SimpleDraweeView mSimpleDraweeView;
    private FrameLayout mShadowLayer;
    private FrameLayout mCropView;
    private ProgressBar mLoadingBar;

    /**
     * Last size chosen by showImage; getImgSize returns this same Point, so a later showImage call
     * changes what earlier callers hold.
     */
    private Point mImgSize = new Point();

    public static final String TAG = "PureImageMsgView";
    private int defaultSize;
    private int maxWidth;

    public PureImageMsgView(Context context) {
        super(context);
        init(context, null);
    }

    public PureImageMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.atom_ui_pure_image_msg_layout, this);
        mSimpleDraweeView = (SimpleDraweeView) findViewById(R.id.atom_image_msg_view);
        mShadowLayer = (FrameLayout) findViewById(R.id.atom_image_msg_shadow_layer);
        mCropView = (FrameLayout) findViewById(R.id.atom_image_crop_view);
        mLoadingBar = (ProgressBar) findViewById(R.id.atom_img_loading_view);

        // Both limits are read once at construction, from the app context rather than the view's
        // own context.
        maxWidth = (int) (0.5 * Utils.getScreenWidth(BtalkIMApp.getContext()));
        defaultSize = Utils.dipToPixels(BtalkIMApp.getContext(), 96.0F);
    }

    public void showImage(String url, int width, int height, boolean showProgress) {
        // Height cap of a 9:16 portrait box; with maxWidth 540 (a 1080px screen) it is 960.
        int maxHeight = 16 * maxWidth / 9; // default height in scale power
        int imgArea = width * height;
        int allotWidth;
        int allotHeight;
        // Large images shrink by an integer divisor, and the area ratio is integer-divided before
        // the root. For example, 4000x3000 against 540x960 gives 12,000,000 / 518,400 = 23; sqrt
        // is about 4.8, ceil gives 5, so the size becomes 800x600.
        if (imgArea > (maxWidth * maxHeight)) {
            int scale = (int) Math.ceil(Math.sqrt(imgArea / (maxWidth * maxHeight)));
            if (scale == 0) {
                scale = 2;
            }
            allotWidth = width / scale;
            allotHeight = height / scale;

        } else {
            // Small images grow by an integer factor toward defaultSize squared. At 288px that is
            // 82,944, and 100x50 gives 82,944 / 5000 = 16, sqrt 4, so the size becomes 400x200. A
            // zero width or height makes imgArea zero, and this division throws
            // ArithmeticException.
            int area = defaultSize * defaultSize;
            int scale = (int) Math.ceil(Math.sqrt(area / imgArea));
            if (scale == 0) {
                scale = 1;
            }
            allotWidth = width * scale;
            allotHeight = height * scale;
        }

        // The ratio is taken before clamping so both clamps keep the aspect; the 800x600 case has
        // ratio 1.33 and the width clamp cuts it to 540x405.
        float ratio = (float) allotWidth / (float) allotHeight;
        LogUtil.d(TAG, "before showImage width-height:" + allotWidth + "-" + allotHeight);
        LogUtil.d(TAG, "maxWidth:" + maxWidth + ", ration:" + ratio);
        // make sure image is showed normally.
        if (allotWidth > maxWidth) {
            allotWidth = maxWidth;
            allotHeight = (int) (allotWidth / ratio);
        }
        // Checked after the width clamp, so a tall image that passed it is still fitted to
        // maxHeight, with the width recomputed from the same ratio.
        if (allotHeight > maxHeight) {
            allotHeight = maxHeight;
            allotWidth = (int) (allotHeight * ratio);
        }
        mSimpleDraweeView.setMinimumHeight(allotHeight);
        mSimpleDraweeView.setMinimumWidth(allotWidth);
        mSimpleDraweeView.setAspectRatio(ratio);

        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        ImageRequest imageRequest = ImageRequest.fromUri(url);

        controllerBuilder.setImageRequest(imageRequest);
        AbstractDraweeController controller = controllerBuilder
                .setTapToRetryEnabled(false)
                .setOldController(mSimpleDraweeView.getController())
                .setAutoPlayAnimations(true)
                .build();

        mSimpleDraweeView.setController(controller);

        // When progress is off, this also removes any progress drawable a previous call installed
        // on the reused hierarchy.
        if (showProgress) {
            LoadingProgressBarDrawable d = new LoadingProgressBarDrawable(getContext());
            mSimpleDraweeView.getHierarchy().setProgressBarImage(d);
        } else {
            mSimpleDraweeView.getHierarchy().setProgressBarImage(null);
        }

        LogUtil.d(TAG, "showImage width-height:" + allotWidth + "-" + allotHeight);
        // The image and the crop frame get the same fixed size, so the frame bounds exactly the
        // scaled image.
        mSimpleDraweeView.setLayoutParams(new FrameLayout.LayoutParams(allotWidth, allotHeight));
        mCropView.setLayoutParams(new FrameLayout.LayoutParams(allotWidth, allotHeight));

        this.mImgSize.x = allotWidth;
        this.mImgSize.y = allotHeight;
    }

    /**
     * Shows or hides the shadow overlay and the spinner together; setShadowLayerVisibility changes
     * only the overlay.
     */
    public void setLoadingViewVisibility(int visibility) {
        mShadowLayer.setVisibility(visibility);
        mLoadingBar.setVisibility(visibility);
    }

    public void setShadowLayerVisibility(int visibility) {
        mShadowLayer.setVisibility(visibility);
    }

    public Point getImgSize() {
        return mImgSize;
    }
}
