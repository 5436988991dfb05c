/*
 * Renders a calendar schedule as a chat card and lets the viewer answer it. fetchDataById and
 * dataNeedUpdated both go through fetchData. fetchData asks BJniWrapper for the schedule, parses
 * the JSON into a CalendarScheduleBean and passes it to CacheView.dataUpdated on the UI thread.
 * setData then fills the header, time, repeat, location and member rows and the button states. In
 * meeting-minutes mode the create-task toolbar replaces the accept, reject and undecided toolbar,
 * and its button sends meeting parameters over the React bridge. isDelete, set in setData, gates
 * every click handler in this class.
 */
package com.garronix.im.btalk.view.messageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.module.CalendarScheduleBean;
import com.garronix.im.base.sdkjni.BJniWrapper;
import com.garronix.im.base.sdkjni.IRequestCallback;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.util.CacheView;
import com.garronix.im.btalk.util.RxUtil;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.PixelUtil;
import com.google.gson.JsonSyntaxException;
import com.obdetro.react.init.RnxInitHelper;
import com.obdetro.react.modules.rnxbridgemodule.RnxBridgeManager;
import com.obdetro.react.modules.scheme.SchemeManager;
import com.evsafen.sdk.utils.Log;
import com.evsafen.standardwormpex.toast.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;
import rx.functions.Func1;

public class CalendarCardView extends CacheView<Long, CalendarScheduleBean> {
    /**
     * getLoopStr compares a schedule deadline to this exact value. On a match it appends the
     * "never ends" suffix instead of an end date.
     */
    public static final long FOREVER_CONST = 2177423999000L;
    /**
     * Milliseconds in one day (24 × 60 × 60 × 1000). getDateStr uses it to bucket a date relative
     * to today's midnight.
     */
    public static final int DAY_MILL = 86400000;
    /**
     * Used only to test whether two instants fall on the same calendar day in the default time
     * zone.
     */
    private static final SimpleDateFormat YYYYMMDD = new SimpleDateFormat("yyyyMMdd");
    private static final SimpleDateFormat MMDD = new SimpleDateFormat("MM月dd日");
    private static final SimpleDateFormat HHMM = new SimpleDateFormat("HH:mm");
    private static final SimpleDateFormat LOOP_END_FORMAT = new SimpleDateFormat("截止到yyyy年M月d日");
    @BindView(R.id.calendar_card_root)
    ViewGroup root;
    @BindView(R.id.calendar_card_header)
    ViewGroup header;
    @BindView(R.id.calendar_card_btn_accept)
    Button btnAccept;
    @BindView(R.id.calendar_card_btn_reject)
    Button btnReject;
    @BindView(R.id.calendar_card_btn_undetermined)
    Button btnUndetermined;
    @BindView(R.id.calendar_card_header_title)
    TextView tvTitle;
    @BindView(R.id.calendar_card_header_subtitle)
    TextView tvSubtitle;
    @BindView(R.id.calendar_card_time)
    TextView tvTime;
    @BindView(R.id.calendar_card_loop)
    TextView tvLoop;
    @BindView(R.id.calendar_card_loop_root)
    ViewGroup loopRoot;
    @BindView(R.id.calendar_card_location)
    TextView tvLocation;
    @BindView(R.id.calendar_card_location_root)
    ViewGroup locationRoot;
    @BindView(R.id.calendar_card_members)
    TextView tvMembers;
    @BindView(R.id.calendar_card_create_task)
    Button btnCreateTask;
    @BindView(R.id.calendar_card_createtask_toolbar)
    ViewGroup createTaskToolbar;
    @BindView(R.id.calendar_card_operate_toolbar)
    ViewGroup operateToolbar;

    /**
     * True when the bound schedule has state 2. While it is set, every click subscription drops
     * the click and setColors switches the buttons to the deleted colour.
     */
    protected boolean isDelete = false;
    private int mainColor;
    private int mainTextColor;
    /**
     * Built in setData in meeting-minutes mode. The create-task click serialises it with Gson and
     * sends it as "extendForm".
     */
    private Map<String, String> meetingParams;
    /**
     * Chooses which toolbar setData shows. loadSchedule sets it.
     */
    private boolean isMeetingMinutes = false;

    public CalendarCardView(Context context) {
        super(context);
        init(context);
    }

    public CalendarCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CalendarCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.atom_ui_calendar_card_layout, this);
        // Clears the will-not-draw flag so the view's own draw pass is not skipped.
        setWillNotDraw(false);
        ButterKnife.bind(this);

        // Each button chain drops clicks while the card is deleted, then lets only the first click
        // through in each 1000 ms window. Rapid taps therefore send one request. Options 1, 2 and
        // 3 mean accept, reject and undecided; setBtn and setTvMember use the same numbering.
        RxUtil.clickView(btnAccept)
                .filter(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void v) {
                        return !isDelete;
                    }
                })
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        handle(1);
                    }
                });
        RxUtil.clickView(btnReject)
                .filter(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void v) {
                        return !isDelete;
                    }
                })
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        handle(2);
                    }
                });
        RxUtil.clickView(btnUndetermined)
                .filter(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void v) {
                        return !isDelete;
                    }
                })
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        handle(3);
                    }
                });
        RxUtil.clickView(btnCreateTask)
                .filter(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void v) {
                        return !isDelete;
                    }
                })
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // put on a JSONObject declares JSONException, so the catch covers only
                        // building the params. The bridge result is only logged, in onSuccess or
                        // onFail.
                        try {
                            JSONObject params = new JSONObject();
                            String extendForm = JsonUtils.getGson().toJson(meetingParams);
                            params.put("extendForm", extendForm);
                            RnxBridgeManager.getInstance().request(RnxInitHelper.mainProjectId, "OpenMeetingMinutes", params, new RnxBridgeManager.RequestCallback() {
                                @Override
                                public void onSuccess(JSONObject result) throws JSONException {
                                    Log.i("OpenMeetingMinutes", "success => " + result.toString());
                                }

                                @Override
                                public void onFail(int code, String msg) {
                                    Log.e("OpenMeetingMinutes", "fail => " + code + " " + msg);
                                }
                            });
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Makes the whole card open the schedule detail screen. Each call adds another subscription,
     * so it should be called once per view. Here throttling runs before the delete filter, so a
     * click on a deleted card still starts a 1-second window.
     */
    public void setOnClick() {
        RxUtil.clickView(this)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .filter(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void v) {
                        return !isDelete;
                    }
                })
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // No cached id means no schedule has been loaded yet, so there is nothing
                        // to open.
                        if (getCacheId() == null) {
                            return;
                        }

                        // The id is wrapped as {"param":{"id":<id>}} followed by a newline. The
                        // result is percent-encoded so it can travel as a single viewOpts query
                        // value.
                        String param = Uri.encode("{\"param\":{\"id\":" + String.valueOf(getCacheId()) + "}}\n");
                        String scheme = RnxInitHelper.scheme + "://" + RnxInitHelper.mainProjectId + "/open?moduleName=naive&loading=enable&view=ScheduleDetail&viewOpts=" + param;
                        SchemeManager.inst().sendScheme(scheme, null);
                    }
                });
    }

    /**
     * Sends the user's answer for the cached schedule id. The callback can arrive off the UI
     * thread, so both branches run through runOnUiThread. A non-zero code shows the returned info
     * as a toast. Success refetches the schedule without the refresh flag, so the card redraws
     * with the new state.
     */
    private void handle(final int option) {
        if (getCacheId() == null) {
            return;
        }

        // The id is copied into a final local so the callback refetches the schedule this request
        // was sent for.
        final long id = getCacheId();
        BJniWrapper.calendarScheduleHandle(id, option, "", new IRequestCallback() {
            @Override
            public void handleCallback(String content, final int code, final String info) {
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (code != 0) {      // 处理直接返回的错误信息
                            ShadowToast.show(Toast.makeText(getContext(), info, Toast.LENGTH_SHORT));
                            return;
                        }
                        fetchDataById(id);
                    }
                });
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void fetchDataById(final Long id) {
        fetchData(id, false);
    }

    @Override
    protected void dataNeedUpdated(final Long id) {
        fetchData(id, true);
    }

    /**
     * dataNeedUpdated passes refresh = true and fetchDataById passes false; the flag is handed
     * straight to fetchScheduleById. The result is dropped without notice when the id is null, the
     * code is non-zero, the JSON is malformed or it parses to null.
     */
    private void fetchData(final Long id, boolean refresh) {
        if (id == null) {
            return;
        }
        BJniWrapper.fetchScheduleById(id, true, refresh,
                new IRequestCallback() {
                    @Override
                    public void handleCallback(String content, int code, String info) {
                        if (code != 0) {
                            return;
                        }
                        try {
                            final CalendarScheduleBean data = JsonUtils.getGson().fromJson(content, CalendarScheduleBean.class);

                            if (data != null) {
                                UiThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The bean is delivered through CacheView keyed by this
                                        // class and id, not by calling setData directly.
                                        CacheView.dataUpdated(CalendarCardView.class, id, data);
                                    }
                                });
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void setData(final CalendarScheduleBean bean) {
        if (bean == null) {
            tvTitle.setText("");
            tvTime.setText("");
            tvLocation.setText("");
            tvMembers.setText("");
            return;
        }
        // mainColor must be set before setTvMember runs, because the highlight span on the current
        // user's name uses it.
        isDelete = (bean.getState() == 2);
        mainColor = isDelete ? getResources().getColor(R.color.atom_ui_calendar_card_deleted_color) : getResources().getColor(R.color.atom_ui_calendar_card_color);
        mainTextColor = isDelete ? getResources().getColor(R.color.atom_ui_calendar_card_deleted_color) : getResources().getColor(R.color.atom_ui_calendar_text_color);
        tvTitle.setText(bean.getTitle());
        tvTime.setText(getCalendarDateStr(bean, false));
        String loopStr = getLoopStr(bean);
        if (loopStr == null) {
            loopRoot.setVisibility(GONE);
        } else {
            loopRoot.setVisibility(VISIBLE);
            tvLoop.setText(loopStr);
        }
        if (bean.getPosition() == null || bean.getPosition().isEmpty()) {
            locationRoot.setVisibility(GONE);
        } else {
            locationRoot.setVisibility(VISIBLE);
            tvLocation.setText(bean.getPosition());
        }
        // The returned value is the current user's answer, 0 when the user is not a member. It
        // drives setBtn.
        int state = setTvMember(bean);
        if (isMeetingMinutes) {
            operateToolbar.setVisibility(GONE);
            createTaskToolbar.setVisibility(VISIBLE);
            // init params
            Date startTimeDate = new Date(bean.getStartTime());
            Date endTimeDate = new Date(bean.getEndTime());
            // Example: a schedule from 09:00 to 10:00 gives meetingStartTime and meetingEndTime as
            // "yyyy-MM-dd 09:00" and "yyyy-MM-dd 10:00".
            meetingParams = MapBuilder.of(
                    "sourceType", "calendar",
                    "scheduleId", String.valueOf(bean.getId()),
                    "meetingStartTime", MEETINGTIME.format(startTimeDate),
                    "meetingEndTime", MEETINGTIME.format(endTimeDate)
            );
        } else {
            operateToolbar.setVisibility(VISIBLE);
            createTaskToolbar.setVisibility(GONE);
            setBtn(state);
        }
        // setColors runs after setBtn so that, for a deleted schedule, its button colours replace
        // the ones setBtn chose.
        setColors();
    }

    /**
     * Header and members row use mainColor; time, location and repeat text use mainTextColor.
     * Button colours change here only when deleted; otherwise setBtn's colours stay.
     */
    private void setColors() {
        header.setBackgroundColor(mainColor);

        tvTime.setTextColor(mainTextColor);
        tvLocation.setTextColor(mainTextColor);
        tvLoop.setTextColor(mainTextColor);
        tvMembers.setTextColor(mainColor);
        btnCreateTask.setTextColor(mainColor);

        if (isDelete) {
            btnAccept.setTextColor(mainColor);
            btnReject.setTextColor(mainColor);
            btnUndetermined.setTextColor(mainColor);
        }

    }

    /**
     * A null or unrecognised loop type returns null, and setData then hides the repeat row. Known
     * types get a fixed label, then a comma and either the "never ends" text or the deadline
     * formatted as an end date.
     */
    public static String getLoopStr(CalendarScheduleBean bean) {
        String type = bean.getLoopType();
        String r;
        if ("day".equals(type)) {
            r = "每天重复";
        } else if ("week".equals(type)) {
            r = "每周重复";
        } else if ("month".equals(type)) {
            r = "每月重复";
        } else if ("workday".equals(type)) {
            r = "工作日重复";
        } else if ("custom".equals(type)) {
            r = "自定义重复";
        } else {
            r = null;
        }
        if (r != null) {
            if (bean.getDeadline() == FOREVER_CONST) {
                r = r + "，永不截止";

            } else {
                r += "，" + LOOP_END_FORMAT.format(bean.getDeadline());
            }
        }
        return r;
    }

    /**
     * Same-day example: a schedule today from 09:00 to 10:30 gives "<MM月dd日> (今天) 09:00 - 10:30".
     * Across days, the full form breaks the line before the end date. The simple form joins both
     * parts with a bare "-".
     */
    public static String getCalendarDateStr(CalendarScheduleBean bean, boolean simpleExpress) {
        Date startTime = new Date(bean.getStartTime());
        Date endTime = new Date(bean.getEndTime());
        boolean sameDay = YYYYMMDD.format(startTime).equals(YYYYMMDD.format(endTime));

        if (sameDay) {
            return
                    getDateStr(startTime, simpleExpress)
                            + HHMM.format(startTime)
                            + (simpleExpress ? "-" : " - ")
                            + HHMM.format(endTime);
        } else {
            return
                    getDateStr(startTime, simpleExpress)
                            + HHMM.format(startTime)
                            + (simpleExpress ? "-" : " - \n")
                            + getDateStr(endTime, simpleExpress)
                            + HHMM.format(endTime);
        }
    }

    /**
     * The flag is assigned before load(id) so any setData that load leads to reads the new mode.
     * The subtitle is set directly and does not depend on the fetched bean.
     */
    public void loadSchedule(long id, String subTitle, boolean isMeetingMinutes) {
        this.isMeetingMinutes = isMeetingMinutes;
        load(id);
        tvSubtitle.setText(subTitle);
    }

    /**
     * 设置按钮状态
     */
    private void setBtn(int operateState) {
        // Options 1, 2 and 3 highlight the matching button and switch its label to the answered
        // form. The other two buttons get the plain colour and label. Any other value resets all
        // three colours but leaves the labels as they were.
        switch (operateState) {
            case 1:
                btnAccept.setTextColor(Color.parseColor("#336DFF"));
                btnReject.setTextColor(Color.parseColor("#191F25"));
                btnUndetermined.setTextColor(Color.parseColor("#191F25"));
                btnAccept.setText("已接受");
                btnReject.setText("拒绝");
                btnUndetermined.setText("待定");
                break;
            case 2:
                btnReject.setTextColor(Color.parseColor("#336DFF"));
                btnAccept.setTextColor(Color.parseColor("#191F25"));
                btnUndetermined.setTextColor(Color.parseColor("#191F25"));
                btnAccept.setText("接受");
                btnReject.setText("已拒绝");
                btnUndetermined.setText("待定");
                break;
            case 3:
                btnUndetermined.setTextColor(Color.parseColor("#336DFF"));
                btnAccept.setTextColor(Color.parseColor("#191F25"));
                btnReject.setTextColor(Color.parseColor("#191F25"));
                btnAccept.setText("接受");
                btnReject.setText("拒绝");
                btnUndetermined.setText("已待定");
                break;
            default:
                btnAccept.setTextColor(Color.parseColor("#191F25"));
                btnReject.setTextColor(Color.parseColor("#191F25"));
                btnUndetermined.setTextColor(Color.parseColor("#191F25"));
                break;
        }
    }

    /**
     * 设置成员
     *
     * @param bean CalendarScheduleBean
     * @return 当前登陆账号的操作状态
     */
    private int setTvMember(CalendarScheduleBean bean) {
        // Members whose id matches the logged-in user are taken out of the list. If there are
        // several such matches, the last one wins.
        String userId = CurrentPreference.getInstance().getUserId();
        String userName = null;
        StringBuilder sb = new StringBuilder();
        List<CalendarScheduleBean.Members> members = bean.getMembers();
        int operateState = 0;
        for (int i = 0; i < members.size(); i++) {
            CalendarScheduleBean.Members member = members.get(i);
            if (member.getMemberUID().equals(userId)) {
                userName = member.getName();
                operateState = member.getOperateState();
            } else {
                sb.append("@");
                sb.append(member.getName());
                // The space check uses the position in the whole list. If the current user is
                // last, the other names end with a trailing space.
                if (i < members.size() - 1) {
                    sb.append(" ");
                }
            }
        }
        if (userName != null) {

            SpannableStringBuilder spanName = new SpannableStringBuilder("@" + userName + " " + sb.toString());
            // The span covers "@" plus the name. Example: for the name "Li", characters 0 to 3 get
            // the rounded background in mainColor with white text.
            spanName.setSpan(new RadiusBackgroundSpan(
                            mainColor,
                            Color.WHITE,
                            (int) PixelUtil.toPixelFromDIP(8.0F)),
                    0, userName.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvMembers.setText(spanName);
        } else {
            tvMembers.setText(sb.toString());
        }
        return operateState;
    }

    private static String getDateStr(Date date, boolean simpleExpress) {
        // Calendar.getInstance is now, so after zeroing the time fields c holds today's local
        // midnight.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        long detal = date.getTime() - c.getTimeInMillis();
        // Bounds: [0, 1 day) is today, [1 day, 2 days) tomorrow, (-1 day, 0) yesterday.
        // Exactly midnight yesterday falls through to the weekday label. Example: 09:00
        // tomorrow gives 118,800,000 ms, so tomorrow.
        if (detal < DAY_MILL && detal >= 0) {
            return MMDD.format(date) + " (今天) ";
        }
        if (detal < 2 * DAY_MILL && detal > 0) {
            return MMDD.format(date) + " (明天) ";
        }
        if (detal > -DAY_MILL && detal < 0) {
            return MMDD.format(date) + " (昨天) ";
        }
        // Dates outside yesterday, today and tomorrow get a weekday label. That label has no
        // trailing space, unlike the three relative labels.
        c = Calendar.getInstance();
        c.setTime(date);
        String weekStr;
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                weekStr = "一";
                break;
            case Calendar.TUESDAY:
                weekStr = "二";
                break;
            case Calendar.WEDNESDAY:
                weekStr = "三";
                break;
            case Calendar.THURSDAY:
                weekStr = "四";
                break;
            case Calendar.FRIDAY:
                weekStr = "五";
                break;
            case Calendar.SATURDAY:
                weekStr = "六";
                break;
            case Calendar.SUNDAY:
                weekStr = "日";
                break;
            default:
                weekStr = "";
        }
        return MMDD.format(date) + " (周" + weekStr + ")";
    }

    /**
     * MEETINGTIME is used only in setData, for the meeting start and end times.
     */
    private static final SimpleDateFormat MEETINGTIME = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Draws a run of text on a filled rounded rectangle. The rectangle is one radius wider than
     * the text, and the text is inset by half a radius.
     */
    static class RadiusBackgroundSpan extends ReplacementSpan {

        private int mSize;
        private int mBgColor;
        private int txtColor;
        private int mRadius;

        public RadiusBackgroundSpan(int mBgColor, int txtColor, int mRadius) {
            super();
            this.mBgColor = mBgColor;
            this.txtColor = txtColor;
            this.mRadius = mRadius;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // The width is stored because draw uses it for the rectangle, so getSize has to run
            // before draw. Example: a radius of 16 px and text 40 px wide give 56 px.
            mSize = (int) (mRadius + paint.measureText(text, start, end));
            return mSize;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            int color = paint.getColor();
            paint.setColor(mBgColor);
            paint.setAntiAlias(true);
            // The rectangle spans from the font's ascent to its descent around the baseline y, not
            // the full line from top to bottom.
            RectF rectF = new RectF(x, y + paint.ascent(), x + mSize, y + paint.descent());
            canvas.drawRoundRect(rectF, mRadius, mRadius, paint);
            paint.setColor(txtColor);
            // mRadius / 2 is integer division, so an odd radius is rounded down. The paint's
            // original colour is restored afterwards for the text that follows.
            canvas.drawText(text, start, end, x + mRadius / 2, y, paint);
            paint.setColor(color);
        }

    }
}
