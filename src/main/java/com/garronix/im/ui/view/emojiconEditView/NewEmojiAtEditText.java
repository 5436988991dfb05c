/*
 * An emoji EditText that tracks "@name" mentions by offset rather than by text search. Each
 * AtEntity stores where its "@" sits and how long the mention is. The watcher's onTextChanged
 * keeps these offsets in step with the text, through changeAt for ordinary edits. For the setText
 * calls issued by addAtContent and the delete-key listener, it instead follows the type flag those
 * callers leave on an entry. When bookkeeping sets dataChange, afterTextChanged recolors the
 * mentions with another setText, and colorChange makes the nested onTextChanged skip position
 * updates for that call.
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

import com.garronix.im.common.R;
import com.garronix.im.ui.view.emojiconTextView.EmojiconHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NewEmojiAtEditText extends AppCompatEditText {
    public static final String TAG = "EmojiAtEditText";
    private int mEmojiconSize;
    private boolean dataChange = false; //数据改变的标志,用于设置@文本的颜色、@列表的维护
    private boolean colorChange = false; //@文本颜色改变导致setText()后，不需要去执行onTextChange()的一系列动作
    private int mEmojiconTextSize;
    private Context mContext;
    @SuppressWarnings("FieldCanBeLocal")
    private boolean mUseSystemDefault = false;
    private TextWatcher mTextWatcher;
    /**
     * Each entry holds the offset of its "@" and its length (name length plus one, trailing space
     * excluded); these offsets are the only link between entries and text, so every path that
     * changes the text must adjust them.
     */
    private List<AtEntity> mAtList;

    public NewEmojiAtEditText(Context context) {
        super(context);
        mEmojiconSize = (int) getTextSize();
        mEmojiconTextSize = (int) getTextSize();
        init(context, null);
    }

    public NewEmojiAtEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NewEmojiAtEditText(Context context, AttributeSet attrs, int defStyle) {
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
        // Runs onTextChanged so XML text gets emoji spans; mAtList and the listeners come
        // afterwards, so the watcher never sees a null list.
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

            // A setText issued for recoloring or draft restore reports the whole text as replaced;
            // the flag skips the position updates once, since changeAt would otherwise drop every
            // entry.
            if (colorChange) {
                colorChange = false;
                return;
            }

            // The first entry in list order flagged DELETE or INSERT decides the path. The setText
            // calls from addAtContent and the delete key also report a whole-text replacement, so
            // the flag says what really happened. type starts at 0, so an entry whose type was
            // never set counts as INSERT.
            AtEntity atDelItem = null;
            AtEntity atAddItem = null;
            for (AtEntity item : mAtList) {
                if (item.getType() == -1) {
                    //当前是删除标志,则跳出循环
                    atDelItem = item;
                    break;
                } else if (item.getType() == 0) {
                    //当前是添加标志
                    atAddItem = item;
                    break;
                }
            }

            if (atDelItem != null) {
                deleteAt(atDelItem.location, true);
            } else if (atAddItem != null) {
                addAt(atAddItem);
                // Marked NULL after shifting the others so later edits take the changeAt path.
                atAddItem.setType(AtEntity.NULL);
            } else {
                // Ordinary edit: the old range [start, start + before) was replaced by count
                // characters, a net length change of count minus before.
                changeAt(start, start + before, count - before);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            int cursorIndex = editText.getSelectionStart();
            Log.d(TAG, "afterTextChanged cursorIndex:" + cursorIndex + ", s:" + s.toString());
            // dataChange is cleared before the nested setText so its afterTextChanged does not
            // recolor again, and colorChange is raised so its onTextChanged skips the position
            // logic.
            if (dataChange) {
                dataChange = false;
                colorChange = true;
                //数据发生改变,则设置文本颜色
                editText.setText(changeTextColor(s.toString()));
                editText.setSelection(cursorIndex);
            }

            if (mTextWatcher != null) {
                mTextWatcher.afterTextChanged(s);
            }
        }
    }

    public void addAtContent(String id, String name) {
        Log.d(TAG, "addAtContent() id:" + id + ", name:" + name);
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(name)) {
            return;
        }
        dataChange = true;
        int cursorIndex = getSelectionStart();
        String content = getText().toString();
        String beforeChar = "";
        if (cursorIndex != 0) {
            beforeChar += content.toCharArray()[cursorIndex - 1];
        }

        boolean newChar = "@".equals(beforeChar);

        int location;
        // Reuse case: the mention starts at the existing "@" and the inserted text is the name
        // plus a space.
        if (newChar) {
            location = cursorIndex - 1;
        } else {
            location = cursorIndex;
            // A one-character placeholder, never added to the list, shifts entries at or after the
            // cursor right by one for the "@" this method inserts; the rest of the insert is
            // shifted later by the new entry's length.
            AtEntity entity = new AtEntity("", "");
            entity.setLength(1);
            entity.setLocation(cursorIndex);
            addAt(entity);
        }
        // Drops any mention the insertion point falls inside, without shifting others.
        deleteAt(location, false);

        AtEntity atEntity = new AtEntity(id, name);
        atEntity.setLength(name.length() + 1);
        atEntity.setLocation(location);
        // INSERT makes the watcher's onTextChanged for the setText below call addAt with this
        // entry, shifting entries at or after location by name length plus one. Example: "hi @Al"
        // (Al at 3), cursor 0, name "Bob": the placeholder moves Al to 4 and addAt moves it to 8,
        // matching "@Bob hi @Al".
        atEntity.setType(AtEntity.INSERT);
        mAtList.add(atEntity);

        setText(changeTextColor(content.substring(0, cursorIndex) + (newChar ? "" : "@") + name + " " + content.substring(cursorIndex)));
        // Puts the cursor after the trailing space.
        setSelection((content.substring(0, cursorIndex) + (beforeChar.equals("@") ? "" : "@") + name + " ").length());
        Log.d(TAG, "mAtList:" + mAtList);
    }

    /**
     * True when any tracked entry has the given id, including entries adopted through
     * setDraftText.
     */
    public boolean existEntity(String id) {
        for (AtEntity entity : mAtList) {
            if (entity.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the entry covering location, plus any other with the same start; with shift true,
     * entries after it move left by its length. Example: entries at 0 (length 4) and 8 (length 3),
     * deleteAt(2, true) removes the first and moves the second to 4. A negative location or one
     * inside no entry does nothing.
     */
    private void deleteAt(int location, boolean shift) {
        if (location < 0) {
            return;
        }

        AtEntity entity = getSelect(location);
        if (entity == null) {
            return;
        }

        Iterator<AtEntity> iterator = mAtList.iterator();
        while (iterator.hasNext()) {
            AtEntity tmp = iterator.next();
            if (tmp.location == entity.location) {
                iterator.remove();
                dataChange = true;
            } else if (shift && tmp.location > entity.location) {
                tmp.location -= entity.length;
                dataChange = true;
            }
        }

    }

    /**
     * Shifts every other entry starting at or after entity.location right by entity.length; the
     * entity itself is not added to the list.
     */
    private void addAt(AtEntity entity) {
        if (entity == null) {
            return;
        }

        for (AtEntity tmp : mAtList) {
            if (tmp == entity || entity.location > tmp.location) {
                continue;
            }

            tmp.location += entity.length;
            dataChange = true;
        }
    }

    private void changeAt(int start, int end, int offset) {
        Iterator<AtEntity> iterator = mAtList.iterator();
        while (iterator.hasNext()) {
            AtEntity tmp = iterator.next();
            if (tmp.location + tmp.length <= start) {
                continue;
            }

            if (tmp.location >= end) {
                // A shift alone does not set dataChange, since the color spans already in the
                // Editable move with the text; only a removal triggers recoloring.
                tmp.location += offset;
            } else {
                iterator.remove();
                dataChange = true;
            }
        }
    }

    /**
     * Returns the first entry whose range [location, location + length) contains the offset, or
     * null.
     */
    private AtEntity getSelect(int location) {
        for (AtEntity entity : mAtList) {
            if (entity.location <= location
                    && entity.location + entity.length > location) {
                return entity;
            }
        }
        return null;
    }

    //设置@文本的前景色
    private SpannableString changeTextColor(String s) {
        Log.d(TAG, "changeTextColor text:" + s);

        SpannableString ss = new SpannableString(s);
        for (AtEntity entity : mAtList) {
            int startIndex = entity.location;
            int endIndex = startIndex + entity.length;
            if (endIndex <= s.length()) {
                ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.atom_ui_primary_blue)),
                        startIndex, endIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ss;
    }

    /**
     * One id per entry in list order.
     */
    public List<String> getAtUserIds() {
        List<String> at = new ArrayList<>();
        for (AtEntity entity : mAtList) {
            at.add(entity.getId());
        }
        return at;
    }

    /**
     * Position and length copied from an entry; later edits do not change these copies.
     */
    public class AtLocationInfo {
        private int location;
        private int length;

        public int getLocation() {
            return location;
        }

        public void setLocation(int location) {
            this.location = location;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }
    }

    public List<AtLocationInfo> getAtLocationInfos() {
        List<AtLocationInfo> list = new ArrayList<>();
        for (AtEntity entity : mAtList) {
            AtLocationInfo info = new AtLocationInfo();
            info.setLength(entity.getLength());
            info.setLocation(entity.getLocation());
            list.add(info);
        }
        return list;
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
        Log.d(TAG, "clearAtList()");
        mAtList.clear();
    }

    public class AtEntity {
        private String id; //会话成员id
        private String name; //会话成员名称
        private int location;      //@使用的位置
        private int length;        //@字符长度
        private int type;          //@类型

        /**
         * INSERT and DELETE flag a pending change for the watcher's next onTextChanged, and NULL
         * marks an entry with nothing pending. A new entry's type starts at 0, the INSERT value.
         */
        private final static int INSERT = 0;
        private final static int NULL = 1;
        private final static int DELETE = -1;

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

        public int getLocation() {
            return location;
        }

        public void setLocation(int location) {
            this.location = location;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "AtEntity{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", location=" + location +
                    ", length=" + length +
                    ", type=" + type +
                    '}';
        }
    }

    /**
     * Empty text is ignored. A non-empty list is adopted by reference with its locations taken as
     * offsets into text, and colorChange makes the watcher skip position logic for this setText.
     */
    public void setDraftText(String text, List<AtEntity> atList) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (atList != null && atList.size() > 0) {
            mAtList = atList;
            colorChange = true;
            setText(changeTextColor(text));
        } else {
            // Takes the ordinary change path, where changeAt drops entries inside the replaced old
            // text and shifts those beyond it.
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
                Log.d(TAG, "onDeleteKey down selectionIndex:" + selectionIndex + ", content:" + content);
                for (int i = 0; i < mAtList.size(); i++) {
                    AtEntity entity = mAtList.get(i);
                    int startIndex = entity.location;
                    Log.d(TAG, entity.toString());
                    // An entry reaching past the end of the text is flagged DELETE for the next
                    // onTextChanged to remove, and skipped here.
                    if (entity.location + entity.length > content.length()) {
                        entity.setType(AtEntity.DELETE);
                        continue;
                    }

                    int endIndex = startIndex + entity.getLength();
                    Log.d(TAG, "endIndex:" + endIndex);
                    // The cursor must be strictly after the "@" and at most at the end of the
                    // name, e.g. cursor 1 to 4 in "@Bob hi". The block is cut and the entry
                    // flagged DELETE, so the watcher's deleteAt removes it and moves later entries
                    // left by its length; returning true consumes the key so no extra character is
                    // deleted.
                    if (selectionIndex > startIndex && selectionIndex <= endIndex) {
                        dataChange = true;
                        entity.setType(AtEntity.DELETE);
                        Log.d(TAG, "删除整块@文本");
                        String newS = content.substring(0, startIndex) + content.substring(endIndex);
                        editText.setText(newS);
                        editText.setSelection(startIndex);
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
