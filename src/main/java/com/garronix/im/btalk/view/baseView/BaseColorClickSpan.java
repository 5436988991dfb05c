package com.garronix.im.btalk.view.baseView;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * Clickable span whose look is set by update(TextPaint) instead of the default underlined link
 * style.
 */
public abstract class BaseColorClickSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
        update(ds);
    }

    public abstract void update(TextPaint ds);
}
