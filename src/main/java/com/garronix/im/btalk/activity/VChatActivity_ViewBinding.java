/*
 * Assigns VChatActivity's three bar and content views by id from the decor view, and fails if any
 * is missing or of the wrong type. unbind nulls those fields; a second call throws
 * IllegalStateException.
 */
package com.garronix.im.btalk.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garronix.im.btalk.R;
import com.garronix.im.btalk.view.trtc.VChatActionBar;
import com.garronix.im.btalk.view.trtc.VChatBottomView;
import com.garronix.im.btalk.view.trtc.VChatContentView;

public class VChatActivity_ViewBinding implements Unbinder {
  private VChatActivity target;

  public VChatActivity_ViewBinding(VChatActivity target) {
    // The whole window is the lookup root.
    this(target, target.getWindow().getDecorView());
  }

  public VChatActivity_ViewBinding(VChatActivity target, View source) {
    this.target = target;

    target.mVChatActionBar = Utils.findRequiredViewAsType(source, R.id.atom_ui_vchat_top, "field 'mVChatActionBar'", VChatActionBar.class);
    target.mVChatBottomView = Utils.findRequiredViewAsType(source, R.id.atom_ui_vchat_bottom, "field 'mVChatBottomView'", VChatBottomView.class);
    target.mVChatContentView = Utils.findRequiredViewAsType(source, R.id.atom_ui_vchat_content, "field 'mVChatContentView'", VChatContentView.class);
  }

  @Override
  public void unbind() {
    VChatActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, which is what makes a repeated unbind detectable.
    this.target = null;

    target.mVChatActionBar = null;
    target.mVChatBottomView = null;
    target.mVChatContentView = null;
  }
}
