/*
 * A TextView that draws its text in an icon font loaded from the app assets, so the characters in
 * its text show as that font's glyphs. Every constructor ends in init, which sets the typeface.
 */
package com.garronix.im.btalk.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

public class BtalkIconFontView extends TextView {


    public BtalkIconFontView(Context context) {
        this(context , null);
    }

    public BtalkIconFontView(Context context, AttributeSet attrs) {
        this(context, attrs , 0);
    }

    public BtalkIconFontView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The four-argument TextView constructor only exists from API 21, which the TargetApi
     * annotation records.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BtalkIconFontView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr , defStyleRes);
        init(context);
    }

    private void init(Context context){
        // The font is read from assets again for each new view. If the asset is missing,
        // createFromAsset throws and the view is not built.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "garronix-talk-native.ttf"));
    }
}
