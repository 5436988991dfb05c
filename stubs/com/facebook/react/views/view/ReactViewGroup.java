// Stand-in for React Native's ReactViewGroup: the ViewGroup of a JavaScript <View>.
package com.facebook.react.views.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

public class ReactViewGroup extends ViewGroup {

    public ReactViewGroup(Context context) {
        super(context);
    }

    /** The background drawn under the view's content; null removes it. */
    public void setTranslucentBackgroundDrawable(Drawable background) {
        setBackground(background);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // children are laid out by React, not by Android
    }
}
