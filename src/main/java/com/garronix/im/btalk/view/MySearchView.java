package com.garronix.im.btalk.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Search box of the search bars: reports each change of the text and the search key to an
 * OnQueryTextListener.
 */
public class MySearchView extends AppCompatEditText {
    private OnQueryTextListener mListener;

    public MySearchView(Context context) {
        this(context, null);
    }

    public MySearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mListener != null) {
                    mListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mListener != null) {
                    mListener.afterTextChanged(s);
                }
            }
        });
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (mListener != null && (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    return mListener.onQueryTextSubmit(getText() == null ? "" : getText().toString());
                }
                return false;
            }
        });
    }

    public void setOnQueryChangeListener(OnQueryTextListener listener) {
        mListener = listener;
    }

    public void changeQueryHint(CharSequence hint) {
        setHint(hint);
    }

    public CharSequence getQuery() {
        return getText() == null ? "" : getText();
    }

    /**
     * Replaces the text (the listener hears the change) and, if submit, submits it.
     */
    public void setQuery(CharSequence query, boolean submit) {
        setText(query);
        setSelection(length());
        if (submit && mListener != null) {
            mListener.onQueryTextSubmit(getQuery().toString());
        }
    }

    /**
     * Focuses the box and opens the keyboard for it.
     */
    public void getEditFocus() {
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);

        default void afterTextChanged(Editable s) {
        }
    }
}
