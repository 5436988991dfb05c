/*
 * Binds seven views of BarcodeScanActivity from its layout into the activity's fields, and clears
 * them again on unbind. The one-argument constructor searches the window's decor view and hands
 * off to the two-argument constructor, which looks up each view by resource id as a required view
 * of a fixed class. unbind nulls the stored target and then every bound field, so each binding can
 * be released once.
 */
package com.garronix.im.btalk.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garronix.im.btalk.R;
import com.garronix.im.btalk.view.IconFontView;
import com.garronix.im.btalk.view.ScaleGestureVew;

public class BarcodeScanActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind; null marks the bindings as already released.
   */
  private BarcodeScanActivity target;

  public BarcodeScanActivity_ViewBinding(BarcodeScanActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BarcodeScanActivity_ViewBinding(BarcodeScanActivity target, View source) {
    this.target = target;

    // Each lookup throws when the id is absent from source or the view is not of the named class,
    // so the layout must contain all seven views.
    target.mScanPreview = Utils.findRequiredViewAsType(source, R.id.atom_capture_preview, "field 'mScanPreview'", FrameLayout.class);
    target.mAlbumTv = Utils.findRequiredViewAsType(source, R.id.atom_scan_from_album, "field 'mAlbumTv'", TextView.class);
    target.mScanCropView = Utils.findRequiredViewAsType(source, R.id.atom_capture_crop_view, "field 'mScanCropView'", RelativeLayout.class);
    target.mScanLine = Utils.findRequiredViewAsType(source, R.id.atom_capture_scan_line, "field 'mScanLine'", ImageView.class);
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.atom_capture_back_button, "field 'mBackButton'", IconFontView.class);
    target.mFlashView = Utils.findRequiredViewAsType(source, R.id.atom_flash_switch_new, "field 'mFlashView'", ImageView.class);
    target.mScaleGestureVew = Utils.findRequiredViewAsType(source, R.id.atom_ui_scale_gesture_view, "field 'mScaleGestureVew'", ScaleGestureVew.class);
  }

  @Override
  public void unbind() {
    BarcodeScanActivity target = this.target;
    // The target is checked and then cleared before the fields are nulled, so a second unbind
    // fails here instead of touching the activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScanPreview = null;
    target.mAlbumTv = null;
    target.mScanCropView = null;
    target.mScanLine = null;
    target.mBackButton = null;
    target.mFlashView = null;
    target.mScaleGestureVew = null;
  }
}
