/*
 * Binds the view's annotated fields and click methods. Each required view is looked up in the
 * source by id and cast to the field's type, and debouncing click listeners are attached that
 * forward to openShow, enter and cancel. The three clickable views are kept so that unbind can
 * detach their listeners. unbind clears the target's fields and those listeners, and it may be
 * called only once.
 */
package com.garronix.im.btalk.view.trtc;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garronix.im.btalk.R;
import com.garronix.im.btalk.view.AutoHeightViewPager;

public class VChatTopHintView_ViewBinding implements Unbinder {
    private VChatTopHintView target;
    private View view2131296410;
    private View view2131296415;
    private View view2131296412;

    public VChatTopHintView_ViewBinding(VChatTopHintView target) {
        // The target itself serves as the view tree that is searched.
        this(target, target);
    }

    public VChatTopHintView_ViewBinding(final VChatTopHintView target, View source) {
        this.target = target;

        View view;
        // The title row is both a field and a click target, so it is looked up once and used for
        // both.
        view = Utils.findRequiredView(source, R.id.atom_chat_top_hint_title_ll, "field 'joinTitle_ll' and method 'openShow'");
        target.joinTitle_ll = Utils.castView(view, R.id.atom_chat_top_hint_title_ll, "field 'joinTitle_ll'", LinearLayout.class);
        view2131296415 = view;
        // The debouncing listener drops a repeated click that arrives before the previous one has
        // been handled, and only then calls doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openShow(p0);
            }
        });
        target.joinTitle_tv = Utils.findRequiredViewAsType(source, R.id.atom_chat_top_hint_title, "field 'joinTitle_tv'", TextView.class);
        target.joinContent_tv = Utils.findRequiredViewAsType(source, R.id.atom_chat_top_hint_content, "field 'joinContent_tv'", TextView.class);
        target.topBottom_ll = Utils.findRequiredViewAsType(source, R.id.atom_chat_top_hint_bottom, "field 'topBottom_ll'", LinearLayout.class);
        target.mHintChatViewPager = Utils.findRequiredViewAsType(source, R.id.atom_chat_top_hint_vp, "field 'mHintChatViewPager'", AutoHeightViewPager.class);
        target.mIndicate_ll = Utils.findRequiredViewAsType(source, R.id.atom_chat_top_hint_indicate, "field 'mIndicate_ll'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.atom_chat_top_hint_enter, "field 'mEnterRoomView' and method 'enter'");
        target.mEnterRoomView = Utils.castView(view, R.id.atom_chat_top_hint_enter, "field 'mEnterRoomView'", TextView.class);
        view2131296412 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.enter(p0);
            }
        });
        // The cancel button has no field; only its view is kept so its listener can be removed
        // later.
        view = Utils.findRequiredView(source, R.id.atom_chat_top_hint_cancel, "method 'cancel'");
        view2131296410 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancel(p0);
            }
        });
    }

    @Override
    public void unbind() {
        VChatTopHintView target = this.target;
        // A second call throws, because the first call sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.joinTitle_ll = null;
        target.joinTitle_tv = null;
        target.joinContent_tv = null;
        target.topBottom_ll = null;
        target.mHintChatViewPager = null;
        target.mIndicate_ll = null;
        target.mEnterRoomView = null;

        // Clearing the listeners stops these views from keeping the target reachable through the
        // anonymous click classes.
        view2131296415.setOnClickListener(null);
        view2131296415 = null;
        view2131296412.setOnClickListener(null);
        view2131296412 = null;
        view2131296410.setOnClickListener(null);
        view2131296410 = null;
    }
}
