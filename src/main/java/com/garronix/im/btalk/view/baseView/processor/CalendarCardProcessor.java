/*
 * Reads a numeric scheduleId from the message's ext JSON and shows a full-width calendar card for
 * that schedule, using the message body as its text.
 */
package com.garronix.im.btalk.view.baseView.processor;

import android.view.ViewGroup;

import com.garronix.im.btalk.view.baseView.IMessageItem;
import com.garronix.im.btalk.view.baseView.ViewPool;
import com.garronix.im.btalk.view.messageview.CalendarCardView;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarCardProcessor extends DefaultMessageProcessor {
    public static final String TAG = "CalendarCardProcessor";

    @Override
    public void processChatView(ViewGroup group, IMessageItem item) {
        CalendarCardView calendarCardView = ViewPool.getView(CalendarCardView.class, item.getContext());
        try {
            // Invalid JSON, or a missing or non-numeric scheduleId, throws JSONException. That
            // exception is only printed, and the card is never added to the group.
            JSONObject json = new JSONObject(item.getMessage().getExt());
            long id = json.getLong("scheduleId");
            calendarCardView.loadSchedule(id,item.getMessage().getBody(),false);
            group.addView(calendarCardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The click is wired only after the view is added, and only on the path where parsing
            // succeeded.
            calendarCardView.setOnClick();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
