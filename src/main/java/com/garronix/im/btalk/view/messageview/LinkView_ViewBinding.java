/*
 * Binds the four views of the link card layout to LinkView's fields and clears them on unbind.
 * ButterKnife.bind in LinkView reaches the two-argument constructor, with the card as both target
 * and source.
 */
package com.garronix.im.btalk.view.messageview;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garronix.im.btalk.R;

public class LinkView_ViewBinding implements Unbinder {
    private LinkView target;

    public LinkView_ViewBinding(LinkView target) {
        this(target, target);
    }

    public LinkView_ViewBinding(LinkView target, View source) {
        this.target = target;

        // Each lookup throws if its id is absent or the view has another type, and the field name
        // appears in the message.
        target.mLinkLayout = Utils.findRequiredViewAsType(source, R.id.atom_ui_link_layout, "field 'mLinkLayout'", RelativeLayout.class);
        target.mLinkTitle = Utils.findRequiredViewAsType(source, R.id.atom_ui_link_title, "field 'mLinkTitle'", TextView.class);
        target.mLinkDes = Utils.findRequiredViewAsType(source, R.id.atom_ui_link_des, "field 'mLinkDes'", TextView.class);
        target.mLinkImage = Utils.findRequiredViewAsType(source, R.id.atom_ui_link_image, "field 'mLinkImage'", ImageView.class);
    }

    @Override
    public void unbind() {
        LinkView target = this.target;
        // Calling unbind a second time throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLinkLayout = null;
        target.mLinkTitle = null;
        target.mLinkDes = null;
        target.mLinkImage = null;
    }
}
