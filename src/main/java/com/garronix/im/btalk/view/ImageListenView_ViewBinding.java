/*
 * Binds an ImageListenView's mImageView to the ImageView found by id in a source view, and
 * releases it on unbind, which works only once.
 */
package com.garronix.im.btalk.view;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garronix.im.btalk.R;

public class ImageListenView_ViewBinding implements Unbinder {
    private ImageListenView target;

    @UiThread
    public ImageListenView_ViewBinding(ImageListenView target) {
        // Searches the target's own view tree.
        this(target, target);
    }

    @UiThread
    public ImageListenView_ViewBinding(ImageListenView target, View source) {
        this.target = target;

        // Throws if the id is absent or the view is not an ImageView.
        target.mImageView = Utils.findRequiredViewAsType(source, R.id.atom_ui_image_listen_iv, "field 'mImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        ImageListenView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so a repeated unbind fails the check above.
        this.target = null;

        target.mImageView = null;
    }
}
