/*
 * Binds the five invitation views of VChatInviteView by id and type, and releases them on unbind.
 */
package com.garronix.im.btalk.view.trtc;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garronix.im.btalk.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class VChatInviteView_ViewBinding implements Unbinder {
    private VChatInviteView target;

    public VChatInviteView_ViewBinding(VChatInviteView target) {
        this(target, target);
    }

    /**
     * Lookups search source, which need not be the target. Each id must exist with the stated
     * type, or binding throws an exception naming the field.
     */
    public VChatInviteView_ViewBinding(VChatInviteView target, View source) {
        this.target = target;

        target.iconInvite_iv = Utils.findRequiredViewAsType(source, R.id.atom_vchat_invite_icon, "field 'iconInvite_iv'", SimpleDraweeView.class);
        target.nameInvite_tv = Utils.findRequiredViewAsType(source, R.id.atom_vchat_invite_name, "field 'nameInvite_tv'", TextView.class);
        target.uIdInvite_tv = Utils.findRequiredViewAsType(source, R.id.atom_vchat_invite_uid, "field 'uIdInvite_tv'", TextView.class);
        target.titleInvite_tv = Utils.findRequiredViewAsType(source, R.id.atom_vchat_invite_title, "field 'titleInvite_tv'", TextView.class);
        target.memberInvite_tv = Utils.findRequiredViewAsType(source, R.id.atom_vchat_invite_member, "field 'memberInvite_tv'", TextView.class);
    }

    @Override
    public void unbind() {
        VChatInviteView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iconInvite_iv = null;
        target.nameInvite_tv = null;
        target.uIdInvite_tv = null;
        target.titleInvite_tv = null;
        target.memberInvite_tv = null;
    }
}
