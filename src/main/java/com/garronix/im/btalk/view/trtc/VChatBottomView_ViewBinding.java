/*
 * Connects a VChatBottomView's fields to views found by resource id, routes clicks on five
 * controls to its handler methods, and can later undo all of this. The constructor assigns twelve
 * fields. The close-camera, change-camera, mute, hands-free and add-member views also get a
 * debouncing click listener that calls the matching target method, and each of those five views is
 * kept in its own field. unbind clears every target field and removes those five listeners, and it
 * works only once. The hang-up and invite buttons get no listener here, because the target's own
 * throttled subscriptions handle their clicks.
 */
package com.garronix.im.btalk.view.trtc;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garronix.im.btalk.R;
import com.garronix.im.btalk.view.BtalkIconFontView;

public class VChatBottomView_ViewBinding implements Unbinder {
    private VChatBottomView target;

    private View view7f090227;
    private View view7f090237;
    private View view7f090226;
    private View view7f090225;
    private View view7f09021f;

    /**
     * The view is both the binding target and the root searched for ids, so every bound id must be
     * inside its own layout.
     */
    public VChatBottomView_ViewBinding(VChatBottomView target) {
        this(target, target);
    }

    public VChatBottomView_ViewBinding(final VChatBottomView target, View source) {
        this.target = target;

        View view;
        target.bottomClose_iv = Utils.findRequiredViewAsType(source, R.id.atom_vchat_bottom_close, "field 'bottomClose_iv'", BtalkIconFontView.class);
        // The raw view is found before it is cast, so the same reference can be stored for
        // listener removal and used for the target field.
        view = Utils.findRequiredView(source, R.id.atom_vchat_bottom_close_camera, "field 'bottomCloseCamera_iv' and method 'closeCamera'");
        target.bottomCloseCamera_iv = Utils.castView(view, R.id.atom_vchat_bottom_close_camera, "field 'bottomCloseCamera_iv'", BtalkIconFontView.class);
        view7f090237 = view;
        // The debouncing listener drops a click that follows another too closely, so a quick
        // double tap toggles the camera once rather than twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.closeCamera(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.atom_vchat_change_camera, "field 'bottomChangeCamera_iv' and method 'changeCamera'");
        target.bottomChangeCamera_iv = Utils.castView(view, R.id.atom_vchat_change_camera, "field 'bottomChangeCamera_iv'", BtalkIconFontView.class);
        view7f090227 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.changeCamera(p0);
            }
        });
        // Bound to muteCamera, which toggles the manager's mute flag.
        view = Utils.findRequiredView(source, R.id.atom_vchat_bottom_mute, "field 'bottomMute_iv' and method 'muteCamera'");
        target.bottomMute_iv = Utils.castView(view, R.id.atom_vchat_bottom_mute, "field 'bottomMute_iv'", BtalkIconFontView.class);
        view7f090226 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.muteCamera(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.atom_vchat_bottom_hf, "field 'bottomHF_iv' and method 'handsFree'");
        target.bottomHF_iv = Utils.castView(view, R.id.atom_vchat_bottom_hf, "field 'bottomHF_iv'", BtalkIconFontView.class);
        view7f090225 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.handsFree(p0);
            }
        });
        // Looked up only; clicks on this button reach the target through its throttled RxUtil
        // subscription instead.
        target.bottomInviteAnswer_iv = Utils.findRequiredViewAsType(source, R.id.atom_vchat_bottom_invite_answer, "field 'bottomInviteAnswer_iv'", BtalkIconFontView.class);
        view = Utils.findRequiredView(source, R.id.atom_vchat_bottom_add_member, "field 'bottomAddMember_iv' and method 'addMember'");
        target.bottomAddMember_iv = Utils.castView(view, R.id.atom_vchat_bottom_add_member, "field 'bottomAddMember_iv'", BtalkIconFontView.class);
        view7f09021f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addMember(p0);
            }
        });
        target.bottomInviteClose_iv = Utils.findRequiredViewAsType(source, R.id.atom_vchat_bottom_invite_close, "field 'bottomInviteClose_iv'", BtalkIconFontView.class);
        // Both layout roots are assigned here so the target's setShowMod can switch between the
        // invite row and the normal bar.
        target.bottomInviteRoot = Utils.findRequiredViewAsType(source, R.id.atom_vchat_bottom_invite, "field 'bottomInviteRoot'", LinearLayout.class);
        target.bottomRoot = Utils.findRequiredViewAsType(source, R.id.atom_vchat_bottom, "field 'bottomRoot'", LinearLayout.class);
        target.bottomInviteAnswerBig_iv = Utils.findRequiredViewAsType(source, R.id.atom_vchat_bottom_invite_answer_big, "field 'bottomInviteAnswerBig_iv'", ImageView.class);
        target.bottomInviteCloseBig_iv = Utils.findRequiredViewAsType(source, R.id.atom_vchat_bottom_invite_close_big, "field 'bottomInviteCloseBig_iv'", ImageView.class);
    }

    @Override
    public void unbind() {
        VChatBottomView target = this.target;
        // A second call throws, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.bottomClose_iv = null;
        target.bottomCloseCamera_iv = null;
        target.bottomChangeCamera_iv = null;
        target.bottomMute_iv = null;
        target.bottomHF_iv = null;
        target.bottomInviteAnswer_iv = null;
        target.bottomAddMember_iv = null;
        target.bottomInviteClose_iv = null;
        target.bottomInviteRoot = null;
        target.bottomRoot = null;
        target.bottomInviteAnswerBig_iv = null;
        target.bottomInviteCloseBig_iv = null;

        // Listeners are removed through the stored views, because the target's fields were already
        // set to null above.
        view7f090237.setOnClickListener(null);
        view7f090237 = null;
        view7f090227.setOnClickListener(null);
        view7f090227 = null;
        view7f090226.setOnClickListener(null);
        view7f090226 = null;
        view7f090225.setOnClickListener(null);
        view7f090225 = null;
        view7f09021f.setOnClickListener(null);
        view7f09021f = null;
    }
}
