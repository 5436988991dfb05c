/*
 * Looks up the three child views of an AVChatMsgView by id and writes them into its fields. unbind
 * clears those fields and drops the reference to the target.
 */
package com.garronix.im.btalk.view.messageview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garronix.im.btalk.R;

public class AVChatMsgView_ViewBinding implements Unbinder {
  private AVChatMsgView target;

  public AVChatMsgView_ViewBinding(AVChatMsgView target) {
    // With a single argument, the target view is also the root that the ids are looked up in.
    this(target, target);
  }

  public AVChatMsgView_ViewBinding(AVChatMsgView target, View source) {
    this.target = target;

    target.mLeftMsgText_tv = Utils.findRequiredViewAsType(source, R.id.atom_avchat_msg_text_one, "field 'mLeftMsgText_tv'", TextView.class);
    target.mRightMsgText_tv = Utils.findRequiredViewAsType(source, R.id.atom_avchat_msg_text_twe, "field 'mRightMsgText_tv'", TextView.class);
    target.mIcaon_iv = Utils.findRequiredViewAsType(source, R.id.atom_avchat_msg_icon, "field 'mIcaon_iv'", ImageView.class);
  }

  @Override
  public void unbind() {
    AVChatMsgView target = this.target;
    // A second unbind call fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLeftMsgText_tv = null;
    target.mRightMsgText_tv = null;
    target.mIcaon_iv = null;
  }
}
