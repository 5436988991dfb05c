/*
 * A Toolbar for search screens that clears the default content insets and looks up the left layout
 * and the MySearchView inside it. Both getters search by id on every call and cache nothing. They
 * return null until that layout is present in the bar.
 */
package com.garronix.im.btalk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.garronix.im.btalk.R;

public class BtSearchActionBar extends Toolbar {
    public BtSearchActionBar(Context context) {
        this(context, null);
    }

    public BtSearchActionBar(Context context, AttributeSet attrs) {
        // Uses the same fixed default style attribute as BtActionBar.
        this(context, attrs, 2130772153);
    }

    public BtSearchActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContentInsetsAbsolute(0, 0);
        setContentInsetsRelative(0, 0);
    }

    public FrameLayout getLeftLayout() {
        return (FrameLayout) findViewById(R.id.atom_search_bar_left_layout);
    }

    public MySearchView getSearchView() {
        return (MySearchView) findViewById(R.id.atom_search_bar_search_view);
    }
}
