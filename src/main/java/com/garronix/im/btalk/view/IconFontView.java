/*
 * A TextView that draws its text with the btalk.ttf icon font from the app assets. BtActionBar
 * returns instances of it for its left and right image buttons. All constructors end in init.
 */
package com.garronix.im.btalk.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

public class IconFontView extends TextView {


    public IconFontView(Context context) {
        this(context , null);
    }

    public IconFontView(Context context, AttributeSet attrs) {
        this(context, attrs , 0);
    }

    public IconFontView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IconFontView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr , defStyleRes);
        init(context);
    }

    private void init(Context context){
        // Each instance loads the typeface from assets again. A missing file makes createFromAsset
        // throw while the view is being constructed.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "btalk.ttf"));
    }
}
