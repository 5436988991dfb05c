/*
 * An EditText that draws emoji images through EmojiconHandler on every text change and tracks
 * "@name" mentions added with addAtContent. Mentions are kept in mAtList as id and name pairs
 * only. They are located in the text by searching for "@" plus the name. changeTextColor colors
 * them, the text watcher drops those whose text is gone, and the delete-key listener removes a
 * whole mention when the cursor sits in it. An external watcher set with setTextWatcher receives
 * every callback after logging.
 */
package com.garronix.im.ui.view.emojiconEditView;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import com.garronix.im.base.util.LogUtil;
import com.garronix.im.common.R;
import com.garronix.im.ui.view.emojiconTextView.EmojiconHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EmojiAtEditText extends AppCompatEditText {
    public static final String TAG = "EmojiAtEditText";
    /**
     * Pixel size handed to EmojiconHandler for emoji images; init reads it from the emojiconSize
     * attribute, falling back to the current text size.
     */
    private int mEmojiconSize;
    private int mEmojiconTextSize;
    private Context mContext;
    @SuppressWarnings("FieldCanBeLocal")
    private boolean mUseSystemDefault = false;
    private TextWatcher mTextWatcher;
    /**
     * Mentions in the order they were added. No positions are stored: every pass finds each entry
     * by searching for "@" plus its name, so list order decides which occurrence an entry claims
     * when names repeat.
     */
    private List<AtEntity> mAtList;

    public EmojiAtEditText(Context context) {
        super(context);
        mEmojiconSize = (int) getTextSize();
        mEmojiconTextSize = (int) getTextSize();
        init(context, null);
    }

    public EmojiAtEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EmojiAtEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
        mEmojiconSize = (int) a.getDimension(R.styleable.Emojicon_emojiconSize, getTextSize());
        mUseSystemDefault = a.getBoolean(R.styleable.Emojicon_emojiconUseSystemDefault, false);
        a.recycle();
        mEmojiconTextSize = (int) getTextSize();
        // Re-setting the current text runs onTextChanged, so text given in XML gets emoji spans at
        // the sizes just read. The list and the listeners are created after this call, so the
        // watcher never runs against a null list.
        setText(getText());
        mAtList = new ArrayList<>();
        setOnKeyListener(new MyOnKeyListener(this));
        addTextChangedListener(new MyTextWatcher(this));
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        updateText();
    }
    /**
     * Set the size of emojicon.
     */
    public void setEmojiconSize(int pixels) {
        mEmojiconSize = pixels;
        updateText();
    }

    private void updateText() {
        EmojiconHandler.addEmojisForEdit(getContext(), getText(), mEmojiconSize, mEmojiconTextSize, 0, -1, mUseSystemDefault);
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
        mUseSystemDefault = useSystemDefault;
    }

    public void setTextWatcher(TextWatcher textWatcher) {
        mTextWatcher = textWatcher;
    }

    /**
     * Forwards all three callbacks to the external watcher, and in afterTextChanged prunes
     * mentions whose text is gone.
     */
    private class MyTextWatcher implements TextWatcher {
        private EditText editText;

        public MyTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.i(TAG,
                    String.format("beforeTextChanged:--%s   start:%d  count:%d  after:%d",
                            s, start, count, after));
            if (mTextWatcher != null) {
                mTextWatcher.beforeTextChanged(s, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.i(TAG,
                    String.format("onTextChanged:--%s   start:%d  before:%d  count:%d",
                            s, start, before, count));
            if (mTextWatcher != null) {
                mTextWatcher.onTextChanged(s, start, before, count);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Read before any setText, which would reset the selection; recoloring keeps the text
            // length, so the index stays valid for setSelection.
            int cursorIndex = editText.getSelectionStart();
            String tempS = s.toString();
            LogUtil.d(TAG, "afterTextChanged cursorIndex:" + cursorIndex + ", s:" + tempS);
            Iterator<AtEntity> iterator = mAtList.iterator();
            boolean isChange = false;
            // Each found mention has its "@" turned into "&" in the working copy only, keeping the
            // length, so the next entry with the same name matches a later occurrence. Example:
            // "@Ann @Ann" with three Ann entries: the first finds 0, the second 5, the third
            // nothing and is removed. Deleting one letter, leaving "@An", also removes the entry.
            while (iterator.hasNext()) {
                AtEntity entity = iterator.next();
                String tempName = "@" + entity.getName();
                int startIndex = tempS.indexOf(tempName);
                LogUtil.d(TAG, "tempName:" + tempName + ", startIndex:" + startIndex);
                if (startIndex == -1) {
                    iterator.remove();
                    isChange = true;
                    LogUtil.d(TAG, "remove :" + tempName + ", atList:" + mAtList);
                } else {
                    int endIndex = startIndex + tempName.length();
                    LogUtil.d(TAG, "endIndex:" + endIndex);
                    tempS = tempS.substring(0, startIndex) + tempName.replace("@", "&") + tempS.substring(endIndex);
                }
            }
            // Recoloring calls setText, which reenters this watcher; on that pass every remaining
            // entry is still found, so nothing is removed and the recursion stops after one level.
            // The external watcher sees both passes.
            if (isChange) {
                editText.setText(changeTextColor(s.toString()));
                editText.setSelection(cursorIndex);
            }
            if (mTextWatcher != null) {
                mTextWatcher.afterTextChanged(s);
            }
        }
    }

    public void addAtContent(String id, String name) {
        LogUtil.d(TAG, "addAtContent() id:" + id + ", name:" + name);
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(name)) {
            return;
        }
        AtEntity entity = new AtEntity(id, name);
        // Added before setText so the watcher run by that setText finds the new name and keeps the
        // entry.
        mAtList.add(entity);
        int cursorIndex = getSelectionStart();
        String tempS = getText().toString();
        String beforeChar = "";
        if (cursorIndex != 0) {
            beforeChar += tempS.toCharArray()[cursorIndex - 1];
        }
        setText(changeTextColor(tempS.substring(0, cursorIndex) + (beforeChar.equals("@") ? "" : "@") + name + " " + tempS.substring(cursorIndex, tempS.length())));
        setSelection((tempS.substring(0, cursorIndex) + (beforeChar.equals("@") ? "" : "@") + name + " ").length());
        LogUtil.d(TAG, "mAtList:" + mAtList);
    }

    //设置@文本的前景色
    private SpannableString changeTextColor(String s) {
        LogUtil.d(TAG, "changeTextColor text:" + s);
        SpannableString ss = new SpannableString(s);
        String tempS = s;
        for (int i = 0; i < mAtList.size(); i++) {
            String tempName = "@" + mAtList.get(i).getName();
            int startIndex = tempS.indexOf(tempName);
            if (startIndex != -1) {
                int endIndex = startIndex + tempName.length();
                ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.atom_ui_primary_blue)), startIndex, endIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tempS = tempS.substring(0, startIndex) + tempName.replace("@", "&") + tempS.substring(endIndex);
            }
        }
        return ss;
    }

    /**
     * One id per entry in list order; adding the same member twice yields the id twice.
     */
    public List<String> getAtUserIds() {
        List<String> at = new ArrayList<>();
        for (AtEntity entity : mAtList) {
            at.add(entity.getId());
        }
        return at;
    }

    /**
     * Returns the live list, so changes made by the caller alter what the widget tracks.
     */
    public List<AtEntity> getAtList() {
        return mAtList;
    }

    /**
     * Only empties the list; the text and any color spans already in it stay.
     */
    public void clearAtList() {
        LogUtil.d(TAG, "clearAtList()");
        mAtList.clear();
    }

    public class AtEntity {
        private String id; //会话成员id
        private String name; //会话成员名称

        public AtEntity(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "AtEntity{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    /**
     * Empty text is ignored and the current content kept. A non-empty list replaces mAtList by
     * reference, so the pruning run by this setText also removes entries absent from the text from
     * the caller's list.
     */
    public void setDraftText(String text, List<AtEntity> atList) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (atList != null && atList.size() > 0) {
            mAtList = atList;
            setText(changeTextColor(text));
        } else {
            // The current mAtList is kept and then pruned by the watcher against the new text.
            setText(text);
        }
    }

    private class MyOnKeyListener implements OnKeyListener {
        private EditText editText;

        public MyOnKeyListener(EditText editText) {
            this.editText = editText;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                String content = editText.getText().toString();
                int selectionIndex = editText.getSelectionStart();
                LogUtil.d(TAG, "onDeleteKey down selectionIndex:" + selectionIndex + ", content:" + content);
                boolean isDel = false;
                String tempS = content;
                for (int i = 0; i < mAtList.size(); i++) {
                    String tempName = "@" + mAtList.get(i).getName();
                    int startIndex = tempS.indexOf(tempName);
                    LogUtil.d(TAG, "tempName:" + tempName + ", startIndex:" + startIndex);
                    if (startIndex != -1) {
                        int endIndex = startIndex + tempName.length();
                        LogUtil.d(TAG, "endIndex:" + endIndex);
                        tempS = tempS.substring(0, startIndex) + tempName.replace("@", "&") + tempS.substring(endIndex);
                        // The cursor must be strictly after the "@" and no further than the end of
                        // the name. Example: in "@Bob hi", cursor 1 to 4 removes "@Bob", leaving "
                        // hi" with cursor 0; cursor 0 or 5 falls through to a normal delete. The
                        // trailing space is not part of the block.
                        if (selectionIndex > startIndex && selectionIndex <= endIndex) {
                            LogUtil.d(TAG, "删除整块@文本");
                            String newS = content.substring(0, startIndex) + content.substring(endIndex);
                            editText.setText(newS);
                            editText.setSelection(startIndex);
                            isDel = true;
                            break;
                        }
                    }
                }
                // Returning true consumes the key so the default single-character delete does not
                // also run; the setText above makes the watcher drop the entry.
                if (isDel) {
                    return true;
                }
            }
            return false;
        }
    }
}
