/*
 * Renders a questionnaire card in a group chat and opens its detail page. loadQuestionnaire keeps
 * the message, reads the questionnaire id from its ext JSON and passes it to the CacheView load.
 * fetchDataById and dataNeedUpdated both fetch the questionnaire through BJniWrapper, parse it
 * with Gson and hand it to dataUpdated on the UI thread; setData then fills the title and the
 * member line. Taps on the detail button, or on the whole card after setOnClick, send a scheme URL
 * carrying the questionnaire id, message id and conversation id.
 */
package com.garronix.im.btalk.view.messageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.module.QuestionnaireBean;
import com.garronix.im.base.sdkjni.BJniWrapper;
import com.garronix.im.base.sdkjni.IRequestCallback;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.util.CacheView;
import com.garronix.im.btalk.util.RxUtil;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.uimanager.PixelUtil;
import com.google.gson.JsonSyntaxException;
import com.obdetro.react.init.RnxInitHelper;
import com.obdetro.react.modules.scheme.SchemeManager;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.OkHttpClientProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;
import rx.functions.Func1;

/**
 * A type msg view.
 */
public class RoomExcelCollectCardView extends CacheView<Long, QuestionnaireBean> {
    private static final String TAG = RoomExcelCollectCardView.class.getSimpleName();
    @BindView(R.id.questionnaire_card_root)
    ViewGroup root;
    @BindView(R.id.tv_tips)
    TextView tvTips;
    @BindView(R.id.tv_questionnaire_title)
    TextView tvTitle;
    @BindView(R.id.questionnaire_card_members)
    TextView tvMembers;
    @BindView(R.id.questionnaire_detail_btn)
    Button btnDetail;
    /**
     * Message last passed to loadQuestionnaire; both click handlers read its ids.
     */
    private IMMessage message;

    public RoomExcelCollectCardView(Context context) {
        super(context);
        init(context);
    }

    public RoomExcelCollectCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoomExcelCollectCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.atom_ui_excel_collect_card_layout, this);
        // Container views skip their own drawing by default; this turns it back on for this card.
        setWillNotDraw(false);
        ButterKnife.bind(this);

        // throttleFirst drops any tap within 1000 ms of the last accepted one, so a double tap
        // opens the page once.
        RxUtil.clickView(btnDetail)
                .filter(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void aVoid) {
                        return true;
                    }
                })
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // A null message throws while the ids are read; this catch swallows that
                        // and prints it.
                        try {
                            //待优化（模板）
                            String json = Uri.encode("{\"param\":" +
                                    "{\"id\":" + String.valueOf(getCacheId()) + "," +
                                    "\"messageId\":\"" + RoomExcelCollectCardView.this.message.getId() + "\"," +
                                    "\"groupId\":\"" + RoomExcelCollectCardView.this.message.getConversationID() + "\"}" +
                                    "}\n");

                            // For id 42, message m1 and conversation g1, viewOpts carries
                            // {"param":{"id":42,"messageId":"m1","groupId":"g1"}} plus a newline,
                            // URL-encoded to fit in the query value. The id is inserted unquoted
                            // and the two other ids as strings.
                            String result = RnxInitHelper.scheme + "://" + RnxInitHelper.mainProjectId + "/open?moduleName=naive&loading=enable&view=QuestionnaireDetail&viewOpts=" + json;
                            SchemeManager.inst().sendScheme(result, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Makes the whole card open the same detail page. Unlike the button handler, it returns early
     * on a missing id or message instead of relying on a catch.
     */
    public void setOnClick() {
        RxUtil.clickView(this)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .filter(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void aVoid) {
                        return true;
                    }
                })
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        if (getCacheId() == null) return;
                        if (message == null) {
                            Log.e(TAG, "message is null");
                            return;
                        }
                        //待优化（模板）
                        String json = Uri.encode("{\"param\":" +
                                "{\"id\":" + String.valueOf(getCacheId()) + "," +
                                "\"messageId\":\"" + RoomExcelCollectCardView.this.message.getId() + "\"," +
                                "\"groupId\":\"" + RoomExcelCollectCardView.this.message.getConversationID() + "\"}" +
                                "}\n");

                        String result = RnxInitHelper.scheme + "://" + RnxInitHelper.mainProjectId + "/open?moduleName=naive&loading=enable&view=QuestionnaireDetail&viewOpts=" + json;
                        SchemeManager.inst().sendScheme(result, null);
                    }

                });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * 第一次获取数据
     */
    @Override
    protected void fetchDataById(final Long id) {
        fetchData(id, false);
    }

    /**
     * Cache 更新数据
     *
     * @param id
     */
    @Override
    protected void dataNeedUpdated(Long id) {
        fetchData(id, true);
    }

    /**
     * Shared by both CacheView hooks; a null id does nothing. A nonzero code, a null parse result
     * or malformed JSON leaves the views as they were, and a parse error is only printed.
     */
    private void fetchData(final Long id, final boolean needReloadIfExists) {
        if (id == null) return;
        BJniWrapper.fetchQuestionnaireById(id, new IRequestCallback() {
            @Override
            public void handleCallback(final String resultJson, int code, String msg) {
                if (code != 0) return;
                try {
                    final QuestionnaireBean bean = JsonUtils.getGson().fromJson(resultJson, QuestionnaireBean.class);
                    if (bean != null) {

                        // dataUpdated is posted to the UI thread, so the view updates it leads to
                        // happen there and not on the callback's thread.
                        UiThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dataUpdated(RoomExcelCollectCardView.class, id, bean);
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
    protected void setData(QuestionnaireBean bean) {
        if (bean == null) {
            Log.i(TAG, "QuestionnaireBean is null");
            return;
        }
        tvTitle.setText(bean.getTitle());
        setTvMember(bean);
    }

    /**
     * Stores the message first, so clicks still have it if parsing fails. A missing or non-numeric
     * questionnaireId throws before load, leaving the tips and title untouched. The title starts
     * as the message body; setData also writes tvTitle, so whichever runs last wins.
     */
    public void loadQuestionnaire(IMMessage message) {
        this.message = message;
        try {
            JSONObject json = new JSONObject(message.getExt());
            Long cid = json.getLong("questionnaireId");
            load(cid);
            tvTips.setText(message.getFromName());
            tvTitle.setText(message.getBody());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示问卷成员，当前用户排在最前并高亮
     *
     * @param bean
     */
    private void setTvMember(QuestionnaireBean bean) {
        // Named members appear as @name and ids still lacking a name as @id. The current user,
        // matched by map key or by raw id, is moved to the front with a rounded background. For
        // example, curId u1, map {u1: Ann, u2: Bob} and users [u1, u2, u3] give "@Ann @Bob @u3 "
        // with "@Ann" highlighted. The others keep the map's iteration order.
        String curId = CurrentPreference.getInstance().getUserId();
        StringBuilder stringBuilder = new StringBuilder();
        List<String> lstUsers = bean.getAllUsers();
        if (lstUsers == null) {
            lstUsers = new ArrayList<>();
        }
        String currentUsername = null;
        Map<String, QuestionnaireBean.Members> muMap = bean.getUserInfoMap();

        for (Map.Entry<String, QuestionnaireBean.Members> entry : muMap.entrySet()) {
            // Removal goes by the member's userId, not the map key, so an id that has a name is
            // shown once, under that name.
            lstUsers.remove(entry.getValue().getUserId());  //已经存在的用户名不作展示
            if (entry.getKey().equals(curId)) {
                currentUsername = entry.getValue().getName();
                continue;
            }
            stringBuilder.append("@");
            stringBuilder.append(entry.getValue().getName());
            stringBuilder.append(" ");
        }

        for (String str : lstUsers) {  //对于没有命中的用户直接展示用户id（姓名还没获取到）
            if (str.equals(curId)) {
                currentUsername = str;
                continue;
            }
            stringBuilder.append("@");
            stringBuilder.append(str);
            stringBuilder.append(" ");
        }

        if (currentUsername != null) {
            // The span covers the "@" plus the name, length + 1 characters; the space after it
            // stays unstyled.
            SpannableStringBuilder ssb = new SpannableStringBuilder("@" + currentUsername + " " + stringBuilder.toString());
            ssb.setSpan(new RadiusBackgroundSpan(
                            getResources().getColor(R.color.atom_ui_calendar_card_color),
                            Color.WHITE,
                            (int) PixelUtil.toPixelFromDIP(8)),
                    0, currentUsername.length() + 1,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            );
            tvMembers.setText(ssb);
        } else {
            tvMembers.setText(stringBuilder.toString());
        }
    }

    /**
     * Runs a blocking GET that follows redirects and returns the body only when the content-type
     * header contains text/html, otherwise null. Because it is synchronous, it must not run on the
     * main thread.
     */
    private String getInputStream(String urlPath) throws Exception {
        Response conn = OkHttpClientProvider.getOkHttpClient()
                .newBuilder()
                .followRedirects(true)
                .followSslRedirects(true).build().newCall(
                        new Request.Builder().url(urlPath).get().build()
                ).execute();
        String type = conn.headers().get("content-type");
        if (!TextUtils.isEmpty(type) && type.contains("text/html")) {
            return conn.body().string();
        }
        return null;
    }

    //待优化（搞成公用组件）
    static class RadiusBackgroundSpan extends ReplacementSpan {
        /**
         * Last width from getSize. draw uses it for the background, so draw relies on getSize
         * having run for the same text first.
         */
        private int mSize;
        private int mBgColor;
        private int txtColor;
        private int mRadius;

        public RadiusBackgroundSpan(int mColor, int txtColor, int mRadius) {
            this.mBgColor = mColor;
            this.txtColor = txtColor;
            this.mRadius = mRadius;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // Text width plus one radius, leaving half a radius of padding on each side because
            // draw starts the text at x + radius / 2. For example, 100px of text with a 24px
            // radius reserves 124px.
            mSize = (int) (paint.measureText(text, start, end) + mRadius);
            return mSize;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            int color = paint.getColor();
            paint.setColor(mBgColor);
            paint.setAntiAlias(true);
            // The background runs from the font's ascent to its descent around the baseline y, not
            // over the full line box.
            RectF rect = new RectF(x, y + paint.ascent(), x + mSize, y + paint.descent());
            canvas.drawRoundRect(rect, mRadius, mRadius, paint);
            paint.setColor(txtColor);
            canvas.drawText(text, start, end, x + mRadius / 2, y, paint);
            // Restores the caller's paint color so the text after the span is drawn unchanged.
            paint.setColor(color);
        }
    }

}
