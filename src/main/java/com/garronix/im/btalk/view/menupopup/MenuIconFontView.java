/*
 * A TextView that renders with the icon font bundled as the im_menu_iconfont.ttf asset. Every
 * constructor reaches init, directly or through chaining, so each instance gets the typeface.
 */
package com.garronix.im.btalk.view.menupopup;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MenuIconFontView extends TextView {

    public MenuIconFontView(Context context) {
        this(context, null);
    }

    public MenuIconFontView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public MenuIconFontView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MenuIconFontView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // Loads the font file from assets again on every construction; if the asset is missing,
        // createFromAsset throws.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                "im_menu_iconfont.ttf");
        setTypeface(typeface);
    }
}
