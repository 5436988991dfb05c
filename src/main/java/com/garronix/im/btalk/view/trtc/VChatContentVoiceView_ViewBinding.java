/*
 * Fills the six @BindView fields of VChatContentVoiceView from its layout and clears them again on
 * unbind.
 */
package com.garronix.im.btalk.view.trtc;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garronix.im.btalk.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class VChatContentVoiceView_ViewBinding implements Unbinder {
    private VChatContentVoiceView target;

    /**
     * The single-argument form searches within the target view itself.
     */
    public VChatContentVoiceView_ViewBinding(VChatContentVoiceView target) {
        this(target, target);
    }

    /**
     * Every id is required: a missing view, or one of another type, raises an exception whose
     * message names the field.
     */
    public VChatContentVoiceView_ViewBinding(VChatContentVoiceView target, View source) {
        this.target = target;

        target.icon_iv = Utils.findRequiredViewAsType(source, R.id.atom_vchat_voice_icon, "field 'icon_iv'", SimpleDraweeView.class);
        target.name_tv = Utils.findRequiredViewAsType(source, R.id.atom_vchat_voice_name, "field 'name_tv'", TextView.class);
        target.uId_tv = Utils.findRequiredViewAsType(source, R.id.atom_vchat_voice_uid, "field 'uId_tv'", TextView.class);
        target.status_tv = Utils.findRequiredViewAsType(source, R.id.atom_vchat_voice_status, "field 'status_tv'", TextView.class);
        target.mVolume_iv = Utils.findRequiredViewAsType(source, R.id.atom_vchat_voice_volume, "field 'mVolume_iv'", ImageView.class);
        target.mMute_iv = Utils.findRequiredViewAsType(source, R.id.atom_vchat_voice_mute, "field 'mMute_iv'", ImageView.class);
    }

    @Override
    public void unbind() {
        VChatContentVoiceView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.icon_iv = null;
        target.name_tv = null;
        target.uId_tv = null;
        target.status_tv = null;
        target.mVolume_iv = null;
        target.mMute_iv = null;
    }
}
