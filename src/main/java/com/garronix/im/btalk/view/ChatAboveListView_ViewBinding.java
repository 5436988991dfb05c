/*
 * Binds ChatAboveListView's annotated fields to views found by id, and wires clicks on the close
 * button and on the container to onClose and onContainerClick. The constructor fails if a required
 * view is missing or has the wrong type. unbind clears the fields and removes the listeners, and
 * it may be called only once.
 */
package com.garronix.im.btalk.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garronix.im.btalk.R;

public class ChatAboveListView_ViewBinding implements Unbinder {
    private ChatAboveListView target;

    /**
     * The two clickable views are kept so that unbind can remove their listeners.
     */
    private View view7f090085;
    private View view7f090081;

    @UiThread
    public ChatAboveListView_ViewBinding(ChatAboveListView target) {
        this(target, target);
    }

    @UiThread
    public ChatAboveListView_ViewBinding(final ChatAboveListView target, View source) {
        this.target = target;

        View view;
        target.aboveIcon = Utils.findRequiredViewAsType(source, R.id.atom_chat_above_icon, "field 'aboveIcon'", ImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.atom_chat_above_list_title, "field 'tvTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.atom_chat_above_list_close, "field 'vClose' and method 'onClose'");
        target.vClose = Utils.castView(view, R.id.atom_chat_above_list_close, "field 'vClose'", TextView.class);
        view7f090085 = view;
        // DebouncingOnClickListener drops a click that follows another too closely, so a quick
        // double tap calls onClose only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClose();
            }
        });
        view = Utils.findRequiredView(source, R.id.atom_chat_above_container, "field 'mContainer' and method 'onContainerClick'");
        target.mContainer = Utils.castView(view, R.id.atom_chat_above_container, "field 'mContainer'", LinearLayout.class);
        view7f090081 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onContainerClick();
            }
        });
        target.mLine = Utils.findRequiredViewAsType(source, R.id.atom_chat_above_line, "field 'mLine'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChatAboveListView target = this.target;
        // A second call throws, because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.aboveIcon = null;
        target.tvTitle = null;
        target.vClose = null;
        target.mContainer = null;
        target.mLine = null;

        view7f090085.setOnClickListener(null);
        view7f090085 = null;
        view7f090081.setOnClickListener(null);
        view7f090081 = null;
    }
}
