package com.garronix.im.ui.view.emojiconTextView;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that shows emoticon shortcuts of its text as their pictures, sized to the text.
 */
public class EmojiconTextView extends AppCompatTextView {

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null) {
            super.setText(text, type);
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int size = (int) getTextSize();
        EmojiconHandler.addEmojisForEdit(getContext(), builder, size, size, 0, -1, false);
        super.setText(builder, type);
    }
}
