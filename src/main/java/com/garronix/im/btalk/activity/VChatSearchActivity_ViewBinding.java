/*
 * Connects VChatSearchActivity's annotated fields to its layout views and routes the launch view's
 * click to onclick. The constructor looks up each view by id under the given root and fails if one
 * is missing or has the wrong type; unbind releases them all.
 */
package com.garronix.im.btalk.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garronix.im.btalk.R;
import com.garronix.im.btalk.view.BtActionBar;
import com.garronix.im.btalk.view.MySearchView;

public class VChatSearchActivity_ViewBinding implements Unbinder {
  private VChatSearchActivity target;

  private View launchSearchView;

  public VChatSearchActivity_ViewBinding(VChatSearchActivity target) {
    // With no root given, the activity window's decor view is searched, so binding must come after
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public VChatSearchActivity_ViewBinding(final VChatSearchActivity target, View source) {
    this.target = target;

    View view;
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.atom_vchat_search_progress, "field 'mProgressBar'", ProgressBar.class);
    target.allSearch_bx = Utils.findRequiredViewAsType(source, R.id.atom_vchat_search_all, "field 'allSearch_bx'", CheckBox.class);
    target.numberSearch_tv = Utils.findRequiredViewAsType(source, R.id.atom_vchat_search_number, "field 'numberSearch_tv'", TextView.class);
    target.listSearch_lv = Utils.findRequiredViewAsType(source, R.id.atom_vchat_search_list, "field 'listSearch_lv'", ListView.class);
    target.actonBarSearch_tb = Utils.findRequiredViewAsType(source, R.id.atom_vchat_search_action_bar, "field 'actonBarSearch_tb'", BtActionBar.class);
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.atom_search_bar_search_view, "field 'mSearchView'", MySearchView.class);
    // The launch view is also kept in launchSearchView so that unbind can detach its click
    // listener after the activity field is cleared.
    view = Utils.findRequiredView(source, R.id.atom_vchat_search_launch, "field 'launchSearch_tv' and method 'onclick'");
    target.launchSearch_tv = Utils.castView(view, R.id.atom_vchat_search_launch, "field 'launchSearch_tv'", TextView.class);
    launchSearchView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap calls onclick
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    VChatSearchActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.allSearch_bx = null;
    target.numberSearch_tv = null;
    target.listSearch_lv = null;
    target.actonBarSearch_tb = null;
    target.mSearchView = null;
    target.launchSearch_tv = null;

    launchSearchView.setOnClickListener(null);
    launchSearchView = null;
  }
}
