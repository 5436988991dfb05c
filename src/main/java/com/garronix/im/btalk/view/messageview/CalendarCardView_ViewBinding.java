/*
 * Wires the views of a calendar card layout into the fields of a CalendarCardView, and clears them
 * again. The two-argument constructor looks up each view by id under the given source view and
 * casts it to the field's type. unbind then nulls the same sixteen fields and drops the target, so
 * a binding can be released only once.
 */
package com.garronix.im.btalk.view.messageview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garronix.im.btalk.R;

public class CalendarCardView_ViewBinding implements Unbinder {
    /**
     * Set only between construction and unbind; null afterwards marks the binding as cleared.
     */
    private CalendarCardView target;

    public CalendarCardView_ViewBinding(CalendarCardView target) {
        // Uses the card itself as the root to search, for when the card's own tree holds all the
        // views.
        this(target, target);
    }

    public CalendarCardView_ViewBinding(CalendarCardView target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing under source or the view has another
        // type, and the quoted field name goes into that error text. A layout that lacks any of
        // these ids therefore fails when the binding is made, not later when the field is used.
        target.root = Utils.findRequiredViewAsType(source, R.id.calendar_card_root, "field 'root'", ViewGroup.class);
        target.header = Utils.findRequiredViewAsType(source, R.id.calendar_card_header, "field 'header'", ViewGroup.class);
        target.locationRoot = Utils.findRequiredViewAsType(source, R.id.calendar_card_location_root, "field 'locationRoot'", ViewGroup.class);
        target.loopRoot = Utils.findRequiredViewAsType(source, R.id.calendar_card_loop_root, "field 'loopRoot'", ViewGroup.class);
        target.operateToolbar = Utils.findRequiredViewAsType(source, R.id.calendar_card_operate_toolbar, "field 'operateToolbar'", ViewGroup.class);
        target.createTaskToolbar = Utils.findRequiredViewAsType(source, R.id.calendar_card_createtask_toolbar, "field 'createTaskToolbar'", ViewGroup.class);
        target.tvSubtitle = Utils.findRequiredViewAsType(source, R.id.calendar_card_header_subtitle, "field 'tvSubtitle'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.calendar_card_header_title, "field 'tvTitle'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.calendar_card_time, "field 'tvTime'", TextView.class);
        target.tvLocation = Utils.findRequiredViewAsType(source, R.id.calendar_card_location, "field 'tvLocation'", TextView.class);
        target.tvLoop = Utils.findRequiredViewAsType(source, R.id.calendar_card_loop, "field 'tvLoop'", TextView.class);
        target.tvMembers = Utils.findRequiredViewAsType(source, R.id.calendar_card_members, "field 'tvMembers'", TextView.class);
        target.btnAccept = Utils.findRequiredViewAsType(source, R.id.calendar_card_btn_accept, "field 'btnAccept'", Button.class);
        target.btnReject = Utils.findRequiredViewAsType(source, R.id.calendar_card_btn_reject, "field 'btnReject'", Button.class);
        target.btnUndetermined = Utils.findRequiredViewAsType(source, R.id.calendar_card_btn_undetermined, "field 'btnUndetermined'", Button.class);
        target.btnCreateTask = Utils.findRequiredViewAsType(source, R.id.calendar_card_create_task, "field 'btnCreateTask'", Button.class);
    }

    @Override
    public void unbind() {
        // Copied into a local before the field is cleared, so the nulling below still reaches the
        // card.
        CalendarCardView target = this.target;
        // A second unbind throws rather than doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.root = null;
        target.header = null;
        target.locationRoot = null;
        target.loopRoot = null;
        target.operateToolbar = null;
        target.createTaskToolbar = null;
        target.tvSubtitle = null;
        target.tvTitle = null;
        target.tvTime = null;
        target.tvLocation = null;
        target.tvLoop = null;
        target.tvMembers = null;
        target.btnAccept = null;
        target.btnReject = null;
        target.btnUndetermined = null;
        target.btnCreateTask = null;
    }
}
