package com.garronix.im.ui.view.emojiconTextView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.garronix.im.base.util.EmotionUtils;
import com.garronix.im.base.view.faceGridView.EmoticonEntity;

import java.io.InputStream;
import java.util.Map;

/**
 * Shows the default emoticons' shortcuts ("[name]") in a text as their pictures.
 */
public class EmojiconHandler {

    /**
     * Puts image spans of emojiSize over every default-emoticon shortcut between index and
     * index + length (length -1: to the end). With useSystemDefault the text is left as it is.
     */
    public static void addEmojisForEdit(Context context, Spannable text, int emojiSize, int textSize,
                                        int index, int length, boolean useSystemDefault) {
        if (useSystemDefault || text == null) return;
        int end = length < 0 || index + length > text.length() ? text.length() : index + length;
        ImageSpan[] old = text.getSpans(index, end, ImageSpan.class);
        for (ImageSpan span : old) text.removeSpan(span);

        Map<String, EmoticonEntity> emotions = EmotionUtils.getDefaultEmotion(context);
        if (emotions.isEmpty()) return;
        String str = text.toString();
        int i = index;
        while (i < end) {
            int open = str.indexOf('[', i);
            if (open < 0 || open >= end) break;
            int close = str.indexOf(']', open);
            if (close < 0 || close >= end) break;
            EmoticonEntity entity = emotions.get(str.substring(open, close + 1));
            if (entity != null) {
                Drawable drawable = load(context, entity, emojiSize);
                if (drawable != null) {
                    text.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), open, close + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                i = close + 1;
            } else {
                i = open + 1;
            }
        }
    }

    private static Drawable load(Context context, EmoticonEntity entity, int size) {
        String path = entity.fileFiexd != null ? entity.fileFiexd : entity.fileOrg;
        if (path == null) return null;
        Bitmap bitmap = null;
        try {
            if (path.startsWith("asset:///")) {
                try (InputStream in = context.getAssets().open(path.substring("asset:///".length()))) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } else {
                bitmap = BitmapFactory.decodeFile(path);
            }
        } catch (Exception e) {
            return null;
        }
        if (bitmap == null) return null;
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }
}
