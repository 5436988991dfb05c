/*
 * Connects MultiImageSelectorActivity to its layout: the view with id commit is stored in the
 * activity's tvCommit field, and both commit and ivBack forward taps to the activity's click
 * method. unbind reverses this by clearing the field and both listeners, and it can run only once.
 */
package com.garronix.sharp.android.multiimage;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garronix.sharp.android.R;

public class MultiImageSelectorActivity_ViewBinding implements Unbinder {
  private MultiImageSelectorActivity target;

  private View commitView;
  private View ivBackView;

  public MultiImageSelectorActivity_ViewBinding(MultiImageSelectorActivity target) {
    // Without an explicit root, views are looked up in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public MultiImageSelectorActivity_ViewBinding(final MultiImageSelectorActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.commit, "field 'tvCommit' and method 'click'");
    target.tvCommit = Utils.castView(view, R.id.commit, "field 'tvCommit'", TextView.class);
    commitView = view;
    // The debouncing listener drops a click that arrives right after another, so a quick double
    // tap does not run click twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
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
    MultiImageSelectorActivity target = this.target;
    // target doubles as the bound flag: a second unbind finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCommit = null;

    commitView.setOnClickListener(null);
    commitView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
