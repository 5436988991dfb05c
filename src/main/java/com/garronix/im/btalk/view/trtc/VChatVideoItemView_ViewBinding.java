/*
 * Assigns VChatVideoItemView's annotated fields from views found in a source view and sends clicks
 * on the back icon to fullScreenBackOnClick through a debouncing listener. unbind clears every
 * field and that listener, and it can succeed only once.
 */
package com.garronix.im.btalk.view.trtc;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garronix.im.btalk.R;
import com.garronix.im.btalk.view.BtalkIconFontView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class VChatVideoItemView_ViewBinding implements Unbinder {
  private VChatVideoItemView target;

  private View view2131296589;

  public VChatVideoItemView_ViewBinding(VChatVideoItemView target) {
    // Searches the target itself, which holds the inflated tile layout.
    this(target, target);
  }

  public VChatVideoItemView_ViewBinding(final VChatVideoItemView target, View source) {
    this.target = target;

    View view;
    // Each lookup throws, naming the field, when the id is missing or the view has the wrong type.
    target.mSimpleDraweeView = Utils.findRequiredViewAsType(source, R.id.atom_vchat_item_icon, "field 'mSimpleDraweeView'", SimpleDraweeView.class);
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.atom_vchat_item_status, "field 'mTextView'", TextView.class);
    target.mTXCloudVideoView = Utils.findRequiredViewAsType(source, R.id.atom_vchat_item_videoView, "field 'mTXCloudVideoView'", TXCloudVideoView.class);
    target.mTXCloudScreenShareView = Utils.findRequiredViewAsType(source, R.id.atom_vchat_item_screen_share_View, "field 'mTXCloudScreenShareView'", TXCloudVideoView.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.atom_vchat_item_title, "field 'mTitleTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.atom_vchat_item_not_full_screen_back, "field 'mNotFullScreenBack' and method 'fullScreenBackOnClick'");
    target.mNotFullScreenBack = Utils.castView(view, R.id.atom_vchat_item_not_full_screen_back, "field 'mNotFullScreenBack'", BtalkIconFontView.class);
    // Kept so that unbind can remove the click listener.
    view2131296589 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.fullScreenBackOnClick(clicked);
      }
    });
    target.mVolume_iv = Utils.findRequiredViewAsType(source, R.id.atom_vchat_voice_volume, "field 'mVolume_iv'", ImageView.class);
    target.mMute_iv = Utils.findRequiredViewAsType(source, R.id.atom_vchat_voice_mute, "field 'mMute_iv'", ImageView.class);
  }

  @Override
  public void unbind() {
    VChatVideoItemView target = this.target;
    // A second call throws, because the target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSimpleDraweeView = null;
    target.mTextView = null;
    target.mTXCloudVideoView = null;
    target.mTXCloudScreenShareView = null;
    target.mTitleTextView = null;
    target.mNotFullScreenBack = null;
    target.mVolume_iv = null;
    target.mMute_iv = null;

    view2131296589.setOnClickListener(null);
    view2131296589 = null;
  }
}
