/*
 * Connects NewCustomView's six view fields to the child views with matching ids, and clears them
 * again on unbind.
 */
package com.garronix.im.btalk.view.messageview;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garronix.im.btalk.R;

public class NewCustomView_ViewBinding implements Unbinder {
  private NewCustomView target;

  /**
   * Uses the view itself as the root in which the ids are searched.
   */
  public NewCustomView_ViewBinding(NewCustomView target) {
    this(target, target);
  }

  /**
   * Each lookup assigns one field; the typed lookups also check the view's class, and each message
   * names the field that failed.
   */
  public NewCustomView_ViewBinding(NewCustomView target, View source) {
    this.target = target;

    target.mTopImageView = Utils.findRequiredViewAsType(source, R.id.atom_ui_new_custom_iv, "field 'mTopImageView'", ImageView.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.atom_ui_new_custom_title, "field 'mTitleTextView'", TextView.class);
    target.mSubTitleTextView = Utils.findRequiredViewAsType(source, R.id.atom_ui_new_custom_subtitle, "field 'mSubTitleTextView'", TextView.class);
    target.mContentTextView = Utils.findRequiredViewAsType(source, R.id.atom_ui_new_custom_content, "field 'mContentTextView'", TextView.class);
    target.mDividerView = Utils.findRequiredView(source, R.id.atom_ui_new_custom_divider, "field 'mDividerView'");
    target.mBtnsLinearlayout = Utils.findRequiredViewAsType(source, R.id.atom_ui_new_custom_btns, "field 'mBtnsLinearlayout'", LinearLayout.class);
  }

  /**
   * Runs only once: it nulls the target before clearing the fields, so a second call throws
   * IllegalStateException.
   */
  @Override
  public void unbind() {
    NewCustomView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopImageView = null;
    target.mTitleTextView = null;
    target.mSubTitleTextView = null;
    target.mContentTextView = null;
    target.mDividerView = null;
    target.mBtnsLinearlayout = null;
  }
}
