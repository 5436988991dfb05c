/*
 * Shows a job message row with an icon font glyph, a title, a subtitle, a user and a code. The
 * text setters pass values straight to their TextViews, and setJobIcon picks the glyph and its
 * color from a flag string.
 */
package com.garronix.im.btalk.view.messageview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garronix.im.btalk.R;
import com.garronix.im.btalk.view.IconFontView;

public class JobMsgView extends LinearLayout {

    private static final String TAG = "JobMsgView";

    private IconFontView mJobIcon;
    private TextView mJobTitle;
    private TextView mJobUser;
    private TextView mJobCode;
    private TextView mJobSubTitle;

    public JobMsgView(Context context) {
        super(context);
        init(context, null);
    }

    public JobMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.atom_ui_job_msg_layout, this);
        mJobIcon = (IconFontView) findViewById(R.id.iv_job_icon);
        mJobTitle = (TextView) findViewById(R.id.tv_job_title);
        mJobSubTitle = (TextView) findViewById(R.id.tv_job_sub_title);
        mJobUser = (TextView) findViewById(R.id.tv_job_user);
        mJobCode = (TextView) findViewById(R.id.tv_job_code);
    }

    public void setJobIcon(String flagDisturb) {
        // Only the exact string "0" selects the first glyph and color. "1", null and every other
        // value get the second pair, so "01" or " 0" are treated like "1".
        if ("0".equals(flagDisturb)) {
            mJobIcon.setText("\ueadd");
            mJobIcon.setTextColor(Color.parseColor("#FF943E"));
        } else if ("1".equals(flagDisturb)) {
            mJobIcon.setTextColor(Color.parseColor("#4683F5"));
            mJobIcon.setText("\ueae0");
        } else {
            mJobIcon.setTextColor(Color.parseColor("#4683F5"));
            mJobIcon.setText("\ueae0");
        }
    }

    /**
     * These setters do no checks; a null value shows as empty text, since TextView treats null
     * that way.
     */
    public void setJobTitle(String title) {
        mJobTitle.setText(title);
    }

    public void setJobSubTitle(String subTitle) {
        mJobSubTitle.setText(subTitle);
    }

    public void setJobUser(String user) {
        mJobUser.setText(user);
    }

    public void setJobCode(String code) {
        mJobCode.setText(code);
    }
}
