/*
 * A banner above the chat that displays one AboveMessageBean: text, colours, an optional icon and
 * an optional close button. The owner calls init once with the chat presenter; it inflates and
 * binds the layout, enlarges the close button's touch area and starts hidden. show fills the views
 * from a bean and reveals the banner. Tapping the inner container sends the bean's scheme, and a
 * throttled tap on the banner itself opens the schedule page for schedule beans. Closing runs a
 * per-type close step, hides the banner and asks the presenter to remove the bean.
 */
package com.garronix.im.btalk.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garronix.im.base.module.AboveMessageBean;
import com.garronix.im.base.module.AboveType;
import com.garronix.im.base.presenter.IChatingPresenter;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.util.RxUtil;
import com.bumptech.glide.Glide;
import com.obdetro.react.init.RnxInitHelper;
import com.obdetro.react.modules.rnxbridgemodule.RnxBridgeManager;
import com.obdetro.react.modules.scheme.SchemeManager;
import com.obdetro.react.utils.DimensionUtil;
import com.evsafen.sdk.tool.LogDog;
import com.evsafen.sdk.utils.ActivityStackUtil;
import com.evsafen.sdk.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class ChatAboveListView extends FrameLayout {

    private String TAG = "ChatAboveListView";

    @BindView(R.id.atom_chat_above_icon)
    ImageView aboveIcon;
    @BindView(R.id.atom_chat_above_list_title)
    TextView tvTitle;
    @BindView(R.id.atom_chat_above_list_close)
    TextView vClose;
    @BindView(R.id.atom_chat_above_container)
    LinearLayout mContainer;
    @BindView(R.id.atom_chat_above_line)
    LinearLayout mLine;
    private IChatingPresenter chatingPresenter;

    /**
     * The bean most recently passed to show. While it is null, onClose, the container click and
     * the banner click all do nothing.
     */
    private AboveMessageBean aboveMessageBean = null;

    public ChatAboveListView(Context context) {
        super(context);
    }

    public ChatAboveListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatAboveListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A schedule bean is remembered as closed in shared preferences, a notice bean triggers the
     * bridge close request, and other types are only hidden. A JSONException while building the
     * notice request is printed and does not stop the hide or the presenter call.
     */
    @OnClick(R.id.atom_chat_above_list_close)
    public void onClose() {
        if (aboveMessageBean != null) {
            int type = aboveMessageBean.getType();
            switch (type) {
                case AboveType.SCHEDULE :
                    closeCalendar(aboveMessageBean.getConversationId(),aboveMessageBean.getScheduleId());
                    break;
                case AboveType.NOTICE :
                    try {
                        closeNotice();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            setVisibility(GONE);
            if (chatingPresenter != null){
                chatingPresenter.removeNoticeInfo(aboveMessageBean);
            }
        }
    }

    @OnClick(R.id.atom_chat_above_container)
    public void onContainerClick() {
        // Acts only when the bean carries a non-empty scheme. The result callback just logs the
        // returned code.
        if (aboveMessageBean != null && !TextUtils.isEmpty(aboveMessageBean.getScheme())) {
            SchemeManager.inst().sendScheme(aboveMessageBean.getScheme(), new SchemeManager.Callback() {
                @Override
                public void onSchemeResult(int code, JSONObject jsonObject) {
                    Log.e(TAG,"garronix-sharp-main onSchemeResult === "+code);
                }
            });
        }
    }

    /*
     * 调用关闭接口
     */
    private void closeNotice() throws JSONException {
        // The request carries only a fixed bizId, and both callbacks ignore the outcome, so the
        // banner does not wait on or react to the result.
        JSONObject param = new JSONObject();
        param.put("bizId","SHARP_IM");
        RnxBridgeManager.getInstance().request(RnxInitHelper.mainProjectId, "native_chat_remind_tip_close", param ,new RnxBridgeManager.RequestCallback() {
            @Override
            public void onFail(int i, String s) {
            }

            @Override
            public void onSuccess(JSONObject jsonObject) throws JSONException {
            }
        });
    }


    /**
     * Writes a flag keyed by conversation and schedule, for example conversation abc with schedule
     * 42 gives the key closed-abc-42. The flag goes to a private preferences file named after TAG,
     * and nothing in this class reads it back.
     */
    private void closeCalendar(String conversationId, long scheduleId){
        getContext().getSharedPreferences(TAG,Context.MODE_PRIVATE).edit().putBoolean("closed-"+conversationId+"-"+scheduleId,true).apply();
    }

    /**
     * Must run before show, because show uses the views that ButterKnife binds here.
     */
    public void init(IChatingPresenter chatingPresenter) {
        this.chatingPresenter = chatingPresenter;
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.atom_ui_chat_above_list_view, this);
        ButterKnife.bind(this);
        // Widens the close button's hit area by 18dp on every side. This needs the button to have
        // a parent, which the just-inflated layout provides.
        setTouchDelegate(vClose, DimensionUtil.dip2px(getContext(),18));
        // Banner taps are limited to one per second, so a double tap opens the schedule page only
        // once. Only SCHEDULE beans react to these taps.
        RxUtil.clickView(this)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        if(aboveMessageBean == null){
                            return;
                        }
                        switch (aboveMessageBean.getType()){
                            case AboveType.SCHEDULE :
                                openSchedulePage(aboveMessageBean.getScheduleId());
                                break;
                        }
                    }
                });
        // The banner stays hidden until show receives a bean.
        setVisibility(GONE);
    }

    /*
     * 打开日程详情页
     */
    private void openSchedulePage(long scheduleId){
        // For schedule 42 this builds {"param":{"id":42}} followed by a newline, which is then
        // URL-encoded so it can sit in a query parameter.
        String viewOpts ="{\"param\":{\"id\":"+scheduleId+"}}\n";
        viewOpts = Uri.encode(viewOpts);
        // The scheme and project id come from RnxInitHelper, and the query selects the
        // ScheduleDetail view. A null callback is passed because the result is not used.
        String url = RnxInitHelper.scheme+"://"+RnxInitHelper.mainProjectId+"/open?moduleName=naive&loading=enable&view=ScheduleDetail&viewOpts="+viewOpts;
        SchemeManager.inst().sendScheme(url, null);
    }

    /**
     * The hit rect is read inside a Runnable posted to the parent, so it runs after layout has
     * given the view real bounds. The rect grows on all four sides, so a 40 by 40 rect with a
     * width of 18 becomes 76 by 76. The new delegate replaces any earlier delegate on the parent.
     */
    private static void setTouchDelegate(final View view, final int expandTouchWidth) {
        final View parentView = (View) view.getParent();
        parentView.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);

                bounds.top -= expandTouchWidth;
                bounds.bottom += expandTouchWidth;
                bounds.left -= expandTouchWidth;
                bounds.right += expandTouchWidth;

                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);

                parentView.setTouchDelegate(touchDelegate);
            }
        });
    }

    /**
     * A null bean is stored, but the views and visibility stay unchanged. Otherwise max lines is
     * reset to 1 and the icon is hidden before the layout rules, colours, close button and icon
     * are applied again, so nothing from the previous bean carries over. Any exception, for
     * example Color.parseColor rejecting a colour string, is logged; the views may then be partly
     * updated while the visibility stays as it was.
     */
    public void show(AboveMessageBean aboveMessageBean) {
        this.aboveMessageBean = aboveMessageBean;
        if (aboveMessageBean != null) {
            try {
                AssetManager assets = getResources().getAssets();
                tvTitle.setText(aboveMessageBean.getText());
                tvTitle.setMaxLines(1);
                aboveIcon.setVisibility(GONE);
                // Only "center" centres the line, and any other value aligns it to the left. Each
                // branch removes the opposite rule first, because the reused LayoutParams still
                // hold the rules set for earlier beans.
                switch (aboveMessageBean.getAlign()){
                    default:
                        RelativeLayout.LayoutParams lineLayoutParamsLeft = (RelativeLayout.LayoutParams) mLine.getLayoutParams();
                        lineLayoutParamsLeft.removeRule(RelativeLayout.CENTER_IN_PARENT);
                        lineLayoutParamsLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        mLine.setLayoutParams(lineLayoutParamsLeft);
                        break;
                    case "center" :
                        RelativeLayout.LayoutParams lineLayoutParams = (RelativeLayout.LayoutParams) mLine.getLayoutParams();
                        lineLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        lineLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        mLine.setLayoutParams(lineLayoutParams);
                        break;
                }
                tvTitle.setTextColor(Color.parseColor(aboveMessageBean.getTextColor()));
                mContainer.setBackgroundColor(Color.parseColor(aboveMessageBean.getBackgroundColor()));
                if (aboveMessageBean.isCloseable()) {
                    vClose.setTextColor(Color.parseColor(aboveMessageBean.getCloseColor()));
                    vClose.setVisibility(VISIBLE);
                } else {
                    vClose.setVisibility(GONE);
                }
                if (!TextUtils.isEmpty(aboveMessageBean.getIconUri())) {
                    // Values starting with http are loaded remotely through Glide, tied to the
                    // current top activity. Any other value names a bundled PNG; for example busy
                    // maps to userStatus_transparent/userStatus_transparent_busy.png.
                    if (aboveMessageBean.getIconUri().startsWith("http")) {
                        Glide.with(ActivityStackUtil.getCurrentTopActivity())
                                .load(aboveMessageBean.getIconUri())
                                .into(aboveIcon);
                        aboveIcon.setVisibility(VISIBLE);
                    } else {
                        try {
                            InputStream iconStream = assets.open("userStatus_transparent/userStatus_transparent_" + aboveMessageBean.getIconUri() + ".png");
                            try {
                                BitmapDrawable mapDrawable = new BitmapDrawable(iconStream);
                                aboveIcon.setImageDrawable(mapDrawable);
                                aboveIcon.setVisibility(VISIBLE);
                            } finally {
                                // The stream is closed once the drawable is built. A missing asset
                                // throws IOException, which is printed and leaves the icon hidden.
                                iconStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                /*
                 * 通知栏类型，按配置设置行数
                 */
                if (aboveMessageBean.getType() == AboveType.NOTICE){
                    // A positive count caps the title at that many lines, while zero or a negative
                    // value removes the cap. Other bean types keep the single line set above.
                    if (aboveMessageBean.getLineNum() > 0){
                        tvTitle.setMaxLines(aboveMessageBean.getLineNum());
                    } else {
                        tvTitle.setMaxLines(Integer.MAX_VALUE);
                    }
                }
                setVisibility(VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                LogDog.u(TAG,"展示公告栏异常"+e.getMessage());
            }
        }
    }
}
