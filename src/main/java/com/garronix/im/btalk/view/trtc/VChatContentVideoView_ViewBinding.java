/*
 * Fills and clears the three @BindView fields of VChatContentVideoView, looking each id up under a
 * source view and checking its type.
 */
package com.garronix.im.btalk.view.trtc;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garronix.im.btalk.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class VChatContentVideoView_ViewBinding implements Unbinder {
    private VChatContentVideoView target;

    public VChatContentVideoView_ViewBinding(VChatContentVideoView target) {
        this(target, target);
    }

    /**
     * Each lookup throws an exception naming the field when the id is missing or has another type,
     * so the layout must contain all three.
     */
    public VChatContentVideoView_ViewBinding(VChatContentVideoView target, View source) {
        this.target = target;

        target.icon_iv = Utils.findRequiredViewAsType(source, R.id.atom_vchat_item_icon, "field 'icon_iv'", SimpleDraweeView.class);
        target.status_tv = Utils.findRequiredViewAsType(source, R.id.atom_vchat_item_status, "field 'status_tv'", TextView.class);
        target.mItemContent = Utils.findRequiredViewAsType(source, R.id.atom_vchat_item_videoView, "field 'mItemContent'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        VChatContentVideoView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.icon_iv = null;
        target.status_tv = null;
        target.mItemContent = null;
    }
}
