package com.garronix.im.btalk.view.EditPictureView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Puts a picture on a drawing board and gives the board its painter.
 */
public class ScrawlTools {
    private final Context mContext;
    private final DrawingBoardView mDrawView;

    public ScrawlTools(Context context, DrawingBoardView drawView, Bitmap bitmap) {
        mContext = context;
        mDrawView = drawView;
        mDrawView.setBackgroundBitmap(bitmap);
    }

    /**
     * PEN_WATER: the brush picture (a plain 6dp dot when there is none) tinted with the colour.
     */
    public void creatDrawPainter(DrawAttribute.DrawStatus status, Bitmap brush, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStrokeWidth(6 * mContext.getResources().getDisplayMetrics().density);
        if (status == DrawAttribute.DrawStatus.PEN_WATER) {
            paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
        mDrawView.setPainter(brush, paint);
    }
}
