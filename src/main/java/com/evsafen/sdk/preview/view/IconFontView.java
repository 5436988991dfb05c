/*
 * A TextView that draws its text with the custom font in the "preview.ttf" asset. Every
 * constructor routes into init after the superclass constructor, so each instance gets the font.
 */
package com.evsafen.sdk.preview.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class IconFontView extends TextView {
    public IconFontView(@NonNull Context context) {
        this(context, null);
    }

    public IconFontView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconFontView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The four-argument superclass constructor exists only from API 21, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public IconFontView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Loads the font again for each view instance; createFromAsset throws if the asset is absent.
     */
    private void init(Context context) {
// 加载自定义字体文件
        Typeface iconFont = Typeface.createFromAsset(context.getAssets(), "preview.ttf");
        this.setTypeface(iconFont);
    }
}
