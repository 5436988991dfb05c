/*
 * Builds a two-state dot drawable: the focused image while the view is disabled and the normal
 * image while it is enabled. Both drawables are read from the stored Context's resources on each
 * call, and each call returns a new StateListDrawable.
 */
package com.garronix.im.btalk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.garronix.im.btalk.R;

public class DotFile {

    Context context ;

    public DotFile(Context context){
        this.context = context ;
    }


    public StateListDrawable setStateDrawable() {
        StateListDrawable statelist = new StateListDrawable();
        Drawable normal = context.getResources().getDrawable(R.drawable.atom_ui_ic_dot_normal);
        Drawable checked = context.getResources().getDrawable(R.drawable.atom_ui_ic_dot_focused);
        // The disabled state is written as the negated enabled state. So a view shows the focused
        // dot after setEnabled(false) and the normal dot after setEnabled(true).
        statelist.addState(new int[]{-android.R.attr.state_enabled}, checked);
        statelist.addState(new int[]{android.R.attr.state_enabled}, normal);
        return statelist;
    }

}
