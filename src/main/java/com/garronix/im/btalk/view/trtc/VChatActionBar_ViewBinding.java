/*
 * Connects a VChatActionBar to its child views and click handlers, and can later undo that
 * connection. The constructor finds three text views and two icon views by resource id under the
 * source view and assigns them to the target's fields. The two icon views also get debouncing
 * click listeners that call the target's suspend and fullScreen methods, and each is kept in its
 * own field for later cleanup. unbind clears the target's fields and removes both listeners, and
 * it works only once per binding.
 */
package com.garronix.im.btalk.view.trtc;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garronix.im.btalk.R;
import com.garronix.im.btalk.view.BtalkIconFontView;

public class VChatActionBar_ViewBinding implements Unbinder {
    private VChatActionBar target;

    private View view7f0901d2;
    private View view7f0901d8;

    /**
     * Uses the action bar itself as the root to search, so every bound id must lie inside its own
     * view hierarchy.
     */
    public VChatActionBar_ViewBinding(VChatActionBar target) {
        this(target, target);
    }

    public VChatActionBar_ViewBinding(final VChatActionBar target, View source) {
        this.target = target;

        View view;
        target.topTitle_tv = Utils.findRequiredViewAsType(source, R.id.vchat_top_title, "field 'topTitle_tv'", TextView.class);
        target.subTitle_tv = Utils.findRequiredViewAsType(source, R.id.vchat_top_subtitle, "field 'subTitle_tv'", TextView.class);
        target.mTime_tv = Utils.findRequiredViewAsType(source, R.id.vchat_top_time, "field 'mTime_tv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.atom_ui_vchat_top_expend, "field 'topExpend_iv' and method 'suspend'");
        target.topExpend_iv = Utils.castView(view, R.id.atom_ui_vchat_top_expend, "field 'topExpend_iv'", BtalkIconFontView.class);
        // The raw view is kept here so unbind can detach its listener after the target's field has
        // already been set to null.
        view7f0901d2 = view;
        // The debouncing listener drops a click that follows another too closely, so a quick
        // double tap calls suspend once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.suspend(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.atom_ui_vchat_top_full_screen, "field 'topFullScreen' and method 'fullScreen'");
        target.topFullScreen = Utils.castView(view, R.id.atom_ui_vchat_top_full_screen, "field 'topFullScreen'", BtalkIconFontView.class);
        view7f0901d8 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.fullScreen(p0);
            }
        });
    }

    @Override
    public void unbind() {
        VChatActionBar target = this.target;
        // A second call throws, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.topTitle_tv = null;
        target.subTitle_tv = null;
        target.mTime_tv = null;
        target.topExpend_iv = null;
        target.topFullScreen = null;

        view7f0901d2.setOnClickListener(null);
        view7f0901d2 = null;
        view7f0901d8.setOnClickListener(null);
        view7f0901d8 = null;
    }
}
