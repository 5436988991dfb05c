/*
 * Fills ChatDetailActivity's action bar and list view fields from the layout, and clears them on
 * unbind. ButterKnife.bind in the activity leads here and uses the window's decor view as the
 * search root. Each view must exist in the layout with the expected class, and a second unbind
 * throws IllegalStateException.
 */
package com.garronix.im.btalk.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garronix.im.btalk.R;
import com.garronix.im.btalk.view.BtActionBar;

public class ChatDetailActivity_ViewBinding implements Unbinder {
  private ChatDetailActivity target;

  public ChatDetailActivity_ViewBinding(ChatDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChatDetailActivity_ViewBinding(ChatDetailActivity target, View source) {
    this.target = target;

    target.mBtActionBar = Utils.findRequiredViewAsType(source, R.id.atom_chat_detail_action_bar, "field 'mBtActionBar'", BtActionBar.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.chat_record_lv, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    ChatDetailActivity target = this.target;
    // The target is checked and then cleared before the fields are nulled, so a repeated unbind
    // fails here and leaves the activity alone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtActionBar = null;
    target.mListView = null;
  }
}
