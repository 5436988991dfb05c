/*
 * Looks up RejectView's re-edit text view by id in the source view, which is the view itself for
 * the one-argument constructor, and throws if it is missing or of another type. unbind clears the
 * field and throws if called a second time.
 */
package com.garronix.im.btalk.view.messageview;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garronix.im.btalk.R;

public class RejectView_ViewBinding implements Unbinder {
    private RejectView target;

    public RejectView_ViewBinding(RejectView target) {
        this(target, target);
    }

    public RejectView_ViewBinding(RejectView target, View source) {
        this.target = target;
        target.mReeditTextView = Utils.findRequiredViewAsType(source, R.id.atom_ui_reedit_text, "field 'mReeditTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        RejectView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mReeditTextView = null;
    }
}
