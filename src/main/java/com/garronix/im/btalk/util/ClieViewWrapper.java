/*
 * Places a square crop overlay over a ScaleImageView and fits a chosen bitmap under it with a
 * single Matrix that the target view receives in the constructor and that is then changed in
 * place. initClipView adds a 192dp ClipView to the activity and waits for its first draw, because
 * only then are the clip window and view sizes known. The draw callback scales the bitmap so its
 * shorter side fills the clip window, then makeImgCenter translates it into place.
 */
package com.garronix.im.btalk.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garronix.im.base.util.Utils;
import com.garronix.im.btalk.view.BtActionBar;
import com.garronix.im.btalk.view.ClipView;
import com.garronix.im.btalk.view.ScaleImageView;

public class ClieViewWrapper {
    private ScaleImageView mTargetView;
    private ClipView mClipView;
    private Matrix mMatrix = new Matrix();
    private int imgHeight;
    private int imgWidth;
    private int selectImgHeight;
    private int selectImgWidth;

    public ClieViewWrapper(ScaleImageView targetView) {
        mTargetView = targetView;
        mTargetView.setMatrix(mMatrix);
    }

    public ClipView initClipView(final Activity activity, final Bitmap selectBitmap, final BtActionBar actionBar) {
        mClipView = new ClipView(activity);

        if (activity.getActionBar() != null) {
            mClipView.setCustomTopBarHeight(activity.getActionBar().getHeight());
        }
        mClipView.setClipHeight(Utils.dipToPixels(activity, 192));
        mClipView.setClipWidth(Utils.dipToPixels(activity, 192));
        mClipView.setClipRatio(1.0);
        mClipView.addOnDrawCompleteListener(new ClipView.OnDrawListenerComplete() {
            @Override
            public void onDrawCompelete() {
                // postScale multiplies into the existing matrix, so removing the listener keeps
                // later draws from compounding the scale.
                mClipView.removeOnDrawCompleteListener();
                int clipHeight = mClipView.getClipHeight();
                int clipWidth = mClipView.getClipWidth();
                int clipLeftMargin = mClipView.getClipLeftMargin();
                int horizontalClipWindowMarginLeft = clipWidth / 2;
                int clipTopMargin = mClipView.getClipTopMargin();
                int verticatlClipWindowMarginTop = clipHeight / 2;
                int bitWidth = selectBitmap.getWidth();
                int bitHeight = selectBitmap.getHeight();
                // Because the clip is square, this scales the shorter side to fill it. Example: a
                // 1000x500 bitmap with a 576px clip has width greater than height, so scale is
                // 576/500 = 1.152, giving 1152x576; a 500x1000 bitmap also gets 576/500.
                float scale = clipWidth * 1.0f / bitWidth;
                if (bitWidth > bitHeight) {
                    scale = clipHeight * 1.0f / bitHeight;
                }
                int customTopHeight = mClipView.getCustomTopBarHeight();
                mTargetView.setScaleType(ImageView.ScaleType.MATRIX);
                mMatrix.postScale(scale, scale);
                float[] values = new float[9];
                mMatrix.getValues(values);
                makeImgCenter(values, selectBitmap, actionBar);
                mTargetView.setImageMatrix(mMatrix);
                mTargetView.setImageBitmap(selectBitmap);
                imgHeight = mTargetView.getHeight();
                imgWidth = mTargetView.getWidth();
                selectImgHeight = selectBitmap.getHeight();
                selectImgWidth = selectBitmap.getWidth();
            }
        });
        activity.addContentView(mClipView, new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return mClipView;
    }

    /**
     * Every check uses the scale and translation read from values before any translate, and each
     * postTranslate subtracts the old offset to land on an absolute position. Example: an image
     * 576 wide at x 0 in a 1080-wide view moves right by (1080 - 576) / 2 = 252.
     */
    private void makeImgCenter(float[] values, Bitmap mBitmap, BtActionBar actionBar) {
        selectImgHeight = mBitmap.getHeight();
        selectImgWidth = mBitmap.getWidth();
        float currentHeight = (selectImgHeight * values[Matrix.MSCALE_Y]);
        float currentWidth = (selectImgWidth * values[Matrix.MSCALE_X]);
        float currentY = values[Matrix.MTRANS_Y];
        float currentX = values[Matrix.MTRANS_X];
        float translationX = currentX + currentWidth;
        float translationY = currentY + currentHeight;
        imgHeight = mClipView.getHeight();
        imgWidth = mClipView.getWidth();
        if (currentHeight < imgHeight) {
            // Vertical centering is shifted up by the action bar's height.
            float offSetY = ((imgHeight - currentHeight) / 2) - (actionBar.getBarHeight() / 1.0f);
            mMatrix.postTranslate(0, offSetY - currentY);
        }
        if (currentWidth < imgWidth) {
            float offsetX = ((imgWidth - currentWidth) / 2);
            mMatrix.postTranslate(offsetX - currentX, 0);
        }

        // For an image at least as tall as the view, a gap under its bottom edge is closed first,
        // then a gap above its top edge, both judged from the original position.
        if (currentHeight >= imgHeight) {
            if (translationY < imgHeight)
                mMatrix.postTranslate(0, imgHeight - translationY);
            if (currentY > 0)
                mMatrix.postTranslate(0, -currentY);
        }
        if (currentWidth >= imgWidth) {
            if (currentX > 0)
                mMatrix.postTranslate(-currentX, 0);
            if (translationX < imgWidth)
                mMatrix.postTranslate(imgWidth - translationX, 0);
        }
    }
}
