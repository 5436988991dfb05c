/*
 * Connects ViewImageActivity to its layout by looking up each required view under a root and
 * storing ivContent, tvCommit, ivCheckMark, llTop and llBottom in the activity's fields. Taps on
 * ivContent, commit, checkmark_big and ivBack are routed to the activity's click method. The views
 * that carry listeners are also held here so unbind can detach them; unbind clears every field and
 * listener once and throws on a second call.
 */
package com.garronix.sharp.android.multiimage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garronix.sharp.android.R;

public class ViewImageActivity_ViewBinding implements Unbinder {
  private ViewImageActivity target;

  private View ivContentView;
  private View commitView;
  private View checkmarkBigView;
  private View ivBackView;

  public ViewImageActivity_ViewBinding(ViewImageActivity target) {
    // The decor view is the root, so the ids must exist in the activity's window once its content
    // view is set.
    this(target, target.getWindow().getDecorView());
  }

  public ViewImageActivity_ViewBinding(final ViewImageActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method, so a missing view can be identified in
    // the resulting error.
    view = Utils.findRequiredView(source, R.id.ivContent, "field 'ivContent' and method 'click'");
    target.ivContent = Utils.castView(view, R.id.ivContent, "field 'ivContent'", ImageView.class);
    ivContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.commit, "field 'tvCommit' and method 'click'");
    target.tvCommit = Utils.castView(view, R.id.commit, "field 'tvCommit'", TextView.class);
    commitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.checkmark_big, "field 'ivCheckMark' and method 'click'");
    target.ivCheckMark = Utils.castView(view, R.id.checkmark_big, "field 'ivCheckMark'", ImageView.class);
    checkmarkBigView = view;
    // Each listener debounces, so a fast double tap on the check mark does not toggle the
    // selection twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
    // The two bars only fill fields and get no listener, so no view is kept for them.
    target.llTop = Utils.findRequiredView(source, R.id.llTop, "field 'llTop'");
    target.llBottom = Utils.findRequiredView(source, R.id.llBottom, "field 'llBottom'");
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'click'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    ViewImageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields and the listeners drops the references between the views and
    // the activity.
    target.ivContent = null;
    target.tvCommit = null;
    target.ivCheckMark = null;
    target.llTop = null;
    target.llBottom = null;

    ivContentView.setOnClickListener(null);
    ivContentView = null;
    commitView.setOnClickListener(null);
    commitView = null;
    checkmarkBigView.setOnClickListener(null);
    checkmarkBigView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
