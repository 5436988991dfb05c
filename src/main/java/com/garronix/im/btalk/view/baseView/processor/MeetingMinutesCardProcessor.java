/*
 * Renders a meeting-minutes card by reading a scheduleId from the message's ext JSON and loading
 * that schedule, together with the message body, into a pooled CalendarCardView.
 */
package com.garronix.im.btalk.view.baseView.processor;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garronix.im.btalk.view.baseView.IMessageItem;
import com.garronix.im.btalk.view.baseView.ViewPool;
import com.garronix.im.btalk.view.messageview.CalendarCardView;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingMinutesCardProcessor extends DefaultMessageProcessor {

	public static final String TAG = MeetingMinutesCardProcessor.class.getSimpleName();

	@Override
	public void processChatView(ViewGroup contentLayout,
			IMessageItem iMessageItem) {
		CalendarCardView meetingMinutesCardView = ViewPool.getView(CalendarCardView.class, iMessageItem.getContext());
		try {
			JSONObject json = new JSONObject(iMessageItem.getMessage().getExt());
			// A missing or non-numeric scheduleId throws JSONException, so the card is never
			// added.
			long calendarId = json.getLong("scheduleId");
			meetingMinutesCardView.loadSchedule(calendarId, iMessageItem.getMessage().getBody(), true);
			// Added full-width with wrap-content height, and only after the schedule load
			// succeeds.
			contentLayout.addView(meetingMinutesCardView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			meetingMinutesCardView.setOnClick();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
