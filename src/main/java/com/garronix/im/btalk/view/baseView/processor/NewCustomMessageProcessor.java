/*
 * Renders interactive custom cards whose data is JSON in the message ext, and handles taps on
 * their options. processChatView parses NewCustomMsgExt, adds a pooled NewCustomView with this
 * processor as its listener, then showHeadIcon reshapes the surrounding row: it hides the avatar
 * when the card asks for that, or otherwise widens the bubble margin. A tap reaches onclick, which
 * tries the option's scheme first. Only when no scheme is set does it post the option's request
 * through requestNet and executePostJson, showing a progress dialog and then a result dialog on
 * the main thread.
 */
package com.garronix.im.btalk.view.baseView.processor;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.jsonbean.BaseRequestResult;
import com.garronix.im.base.jsonbean.NewCustomEnum;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.module.NewCustomMsgExt;
import com.garronix.im.base.protocol.HttpUrlConnectionHandler;
import com.garronix.im.base.protocol.Protocol;
import com.garronix.im.base.util.Constants;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.activity.ChatActivity;
import com.garronix.im.btalk.util.SchemeUtil;
import com.garronix.im.btalk.view.baseView.IMessageItem;
import com.garronix.im.btalk.view.baseView.ViewPool;
import com.garronix.im.btalk.view.dialog.NewCustomDialog;
import com.garronix.im.btalk.view.messageview.NewCustomView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.react.common.MapBuilder;
import com.obdetro.react.modules.scheme.SchemeManager;
import com.obdetro.watermark.utils.SizeUtil;
import com.evsafen.sdk.utils.ActivityStackUtil;
import com.evsafen.sdk.utils.DeviceInfoUtils;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.OkHttpClientProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NewCustomMessageProcessor extends DefaultMessageProcessor implements NewCustomView.CustomOnClickListener {

    private static final String TAG = "NewCustomMessageProcess";

    /**
     * Relative path appended to Constants.Config.HTTP_SERV_URL in requestNet.
     */
    private static final String URL = "/sdk/mutualMessage/callback";
    /**
     * Side margin in dp used to narrow the bubble when the head icon is shown. It is converted
     * with SizeUtil.dp2px.
     */
    private static final float DEFAULT_MARGIN = 52f;

    /**
     * Top margin in dp for the bubble wrapper when the head icon is hidden.
     */
    private static final int MARGIN_TOP = 15;

    /**
     * Top margin in dp for the time label when the head icon is hidden. Its bottom margin is set
     * to 0 at the same time.
     */
    private static final int MARGIN_TIME_TOP = 7;

    /**
     * Holds the latest progress dialog. The request callbacks dismiss their own captured copy, not
     * this field.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public void processChatView(ViewGroup root, IMessageItem item) {
        IMMessage imMessage = item.getMessage();
        // Gson returns null for a null or empty ext. In that case nothing is added to root.
        NewCustomMsgExt bizMessage = JsonUtils.getGson().fromJson(imMessage.getExt(), NewCustomMsgExt.class);
        if (bizMessage == null) {
            return;
        }
        // The transparent root lets the card draw without the usual bubble colour, together with
        // needParentBackground returning false.
        root.setBackgroundColor(item.getContext().getResources().getColor(R.color.transparent));
        NewCustomView bizMessageView = ViewPool.getView(NewCustomView.class, item.getContext());
        // Option taps on the card are routed back to onclick in this processor.
        bizMessageView.setListener(this);
        // root is filled before showHeadIcon runs. showHeadIcon climbs two parents up from root to
        // reach the row layout, so root must already sit inside that row.
        root.addView(bizMessageView);
        bizMessageView.refreshData(bizMessage);
        showHeadIcon(imMessage.getDirection(), bizMessage.isShowHeadIcon(), root, bizMessageView);
    }

    /**
     * 隐藏头像处理
     * @param direction
     * @param isShowHeadIcon
     * @param root
     * @param bizMessageView
     */
    private void showHeadIcon(int direction, boolean isShowHeadIcon, ViewGroup root, NewCustomView bizMessageView) {
        // The row layout is only adjusted inside ChatActivity. Any other host keeps its standard
        // layout.
        if (!(root.getContext() instanceof ChatActivity)) {
            return;
        }
        if (!isShowHeadIcon) {
            // The card supplies its own margin, which is applied to both sides of the wrapper.
            int margin = bizMessageView.getDefaultMargin();
            // All later lookups are by id within the row two levels above root. Each result is
            // null-checked before use.
            ViewGroup contentView = (ViewGroup)root.getParent().getParent();
            TextView timeText = contentView.findViewById(R.id.textview_time);
            if (timeText != null) {
                RelativeLayout.LayoutParams timeTextLayoutParams = (RelativeLayout.LayoutParams) timeText.getLayoutParams();
                timeTextLayoutParams.setMargins(timeTextLayoutParams.leftMargin, SizeUtil.dp2px(timeText.getContext(), MARGIN_TIME_TOP), timeTextLayoutParams.rightMargin, 0);
                timeText.setLayoutParams(timeTextLayoutParams);
            }
            switch (direction) {
                // Outgoing message: the right avatar is hidden and the wrapper gets equal side
                // margins plus a 15dp top margin.
                case IMMessage.DIRECTION_SEND:
                    SimpleDraweeView imageViewImg = contentView.findViewById(R.id.imageview_right);
                    LinearLayout imageViewWrapper = contentView.findViewById(R.id.chatview_right_wrapper);
                    if (imageViewImg != null) {
                        imageViewImg.setVisibility(View.GONE);
                    }
                    if (imageViewWrapper != null) {
                        RelativeLayout.LayoutParams imageViewWrapperLayoutParams = (RelativeLayout.LayoutParams) imageViewWrapper.getLayoutParams();
                        imageViewWrapperLayoutParams.setMargins(margin, SizeUtil.dp2px(imageViewWrapper.getContext(), MARGIN_TOP), margin, imageViewWrapperLayoutParams.bottomMargin);
                        imageViewWrapper.setLayoutParams(imageViewWrapperLayoutParams);
                    }

                    break;
                // Incoming message: the avatar, nickname and department labels are all hidden, and
                // the wrapper is narrowed the same way.
                case IMMessage.DIRECTION_RECV:
                    SimpleDraweeView imageViewLeftImg = contentView.findViewById(R.id.imageview_left);
                    LinearLayout imageViewLeftWrapper = contentView.findViewById(R.id.chatview_left_wrapper);
                    TextView nickName = contentView.findViewById(R.id.nickname_left);
                    TextView department = contentView.findViewById(R.id.department_left);
                    if (imageViewLeftImg != null) {
                        imageViewLeftImg.setVisibility(View.GONE);
                    }
                    if (nickName != null) {
                        nickName.setVisibility(View.GONE);
                    }
                    if (department != null) {
                        department.setVisibility(View.GONE);
                    }
                    if (imageViewLeftWrapper != null) {
                        RelativeLayout.LayoutParams imageViewWrapperLayoutParams = (RelativeLayout.LayoutParams) imageViewLeftWrapper.getLayoutParams();
                        imageViewWrapperLayoutParams.setMargins(margin, SizeUtil.dp2px(imageViewLeftWrapper.getContext(), MARGIN_TOP), margin, imageViewWrapperLayoutParams.bottomMargin);
                        // With the nickname gone, the wrapper is anchored directly below the time
                        // label.
                        imageViewWrapperLayoutParams.addRule(RelativeLayout.BELOW, R.id.textview_time);
                        imageViewLeftWrapper.setLayoutParams(imageViewWrapperLayoutParams);
                    }
                    break;
                default:
                    break;
            }
            // Returning here keeps the bubble-width branch below from running when the head icon
            // is hidden.
            return;
        }
        // 设置气泡宽度
        ViewGroup contentView = (ViewGroup)root.getParent().getParent();
        // 52dp is converted to pixels once and used on one side only, depending on direction.
        int mMargin = SizeUtil.dp2px(root.getContext(), DEFAULT_MARGIN);
        switch (direction) {
            case IMMessage.DIRECTION_SEND:
                LinearLayout imageViewWrapper = contentView.findViewById(R.id.chatview_right_wrapper);
                if (imageViewWrapper != null) {
                    RelativeLayout.LayoutParams imageViewWrapperLayoutParams = (RelativeLayout.LayoutParams) imageViewWrapper.getLayoutParams();
                    // Outgoing bubbles only get their left margin replaced, so they are narrowed
                    // from the left edge. The other margins are kept.
                    imageViewWrapperLayoutParams.setMargins(mMargin, imageViewWrapperLayoutParams.topMargin, imageViewWrapperLayoutParams.rightMargin, imageViewWrapperLayoutParams.bottomMargin);
                    imageViewWrapper.setLayoutParams(imageViewWrapperLayoutParams);
                }

                break;
            case IMMessage.DIRECTION_RECV:
                LinearLayout imageViewLeftWrapper = contentView.findViewById(R.id.chatview_left_wrapper);
                if (imageViewLeftWrapper != null) {
                    RelativeLayout.LayoutParams imageViewWrapperLayoutParams = (RelativeLayout.LayoutParams) imageViewLeftWrapper.getLayoutParams();
                    // Incoming bubbles only get their right margin replaced, mirroring the
                    // outgoing case.
                    imageViewWrapperLayoutParams.setMargins(imageViewWrapperLayoutParams.leftMargin, imageViewWrapperLayoutParams.topMargin, mMargin, imageViewWrapperLayoutParams.bottomMargin);
                    imageViewLeftWrapper.setLayoutParams(imageViewWrapperLayoutParams);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onclick(NewCustomMsgExt.OptionsBean optionsBean) {
        Log.u(TAG, String.format("onClick:%s", optionsBean.toString()));
        // 点击后本地处理
        boolean finish = doSchemeHandler(optionsBean.getScheme());
        if (finish) {
            return;
        }
        // 再做接口处理
        doRequestHandler(optionsBean.getRequest(), optionsBean.getRequestParam());
    }

    private boolean doSchemeHandler(String scheme) {
        if (!TextUtils.isEmpty(scheme)) {
            // 第一步先匹配现有的scheme地址
            boolean result = SchemeManager.inst().sendScheme(scheme, null, 1);
            if (result) {
                return true;
            } else {
                // 第二步匹配是否是http协议的地址
                if (scheme.matches("(^https://.*)|(^http://.*)")) {
                    SchemeUtil.openWebView(scheme, true);
                    return true;
                } else {
                    // Any other non-empty scheme is reported as handled even though nothing opens.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null or empty request does nothing. Otherwise a progress dialog is shown, the request is
     * sent after a delay, and exactly one result dialog follows on the main thread.
     */
    private void doRequestHandler(String request, Map requestParam) {
        if (!TextUtils.isEmpty(request)) {
            // 此处异步请求处理，操作结果如下
            final ProgressDialog progressDialog = mProgressDialog = ProgressDialog.show(ActivityStackUtil.getCurrentTopActivity(),
                    null,
                    "正在请求中", false, false);
            // The network call is posted 1000 ms later on the main handler. The progress dialog
            // stays up for at least that long.
            HandlerProvider.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestNet(request, requestParam, new RequestCallback() {
                        @Override
                        public void onComplete(BaseRequestResult baseRequestResult) {
                            progressDialog.dismiss();
                            NewCustomDialog dialog = new NewCustomDialog(ActivityStackUtil.getCurrentTopActivity());
                            // Success needs a parsed result with status 0. The optional successMsg
                            // comes from the data map and is null when data is absent.
                            if (baseRequestResult != null && baseRequestResult.getStatus() == 0) {
                                String msg = null;
                                if (baseRequestResult.getData() != null) {
                                    msg = (String) baseRequestResult.getData().get("successMsg");
                                }
                                dialog.showDialog(NewCustomEnum.SUCC, msg);
                            } else {
                                // Failure text is "status:message". A null result gives
                                // "null:操作失败". Status 3 with msg "x" gives "3:x". An empty msg
                                // keeps the default text.
                                String stateStr = "null";
                                String msgStr = "操作失败";
                                if (baseRequestResult != null) {
                                    stateStr = String.valueOf(baseRequestResult.getStatus());
                                    if (!TextUtils.isEmpty((baseRequestResult.getMsg()))) {
                                        msgStr = baseRequestResult.getMsg();
                                    }
                                }
                                new AlertDialog.Builder(ActivityStackUtil.getCurrentTopActivity())
                                        .setTitle("提示")
                                        .setMessage(String.format("%s:%s", stateStr, msgStr))
                                        .setPositiveButton("知道了", null)
                                        .show();
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            // Reached for transport errors and non-2xx responses. msg is already
                            // formatted by executePostJson.
                            progressDialog.dismiss();
                            new AlertDialog.Builder(ActivityStackUtil.getCurrentTopActivity())
                                    .setTitle("操作失败")
                                    .setMessage(msg)
                                    .setPositiveButton("知道了", null)
                                    .show();
                        }
                    });
                }
            }, 1000);
        }
    }

    private void requestNet(String request, Map requestParam, RequestCallback callback) {
        // The session token and a device id go as headers. The body is JSON of the form
        // {"request": ..., "requestParam": ...}.
        Map headers = MapBuilder.of("token", CurrentPreference.getInstance().getSession(),
                "deviceid", DeviceInfoUtils.getSyntheticDeviceID());
        Map<String, Object> args = new HashMap<>();
        args.put("request", request);
        args.put("requestParam", requestParam);
        String url = Constants.Config.HTTP_SERV_URL+URL;
        executePostJson(url, headers,
                JsonUtils.getGson().toJson(args),
                callback);
    }


    /**
     * Sends a JSON POST asynchronously with OkHttp. Each outcome, whether transport failure, HTTP
     * error or parsed body, is posted to the main handler, so callbacks can touch dialogs.
     */
    private void executePostJson(String url, Map<String, String> headerMap, String params, RequestCallback callback) {
        RequestBody body = RequestBody.create(HttpUrlConnectionHandler.JSON, params);
        Headers headers = Headers.of(headerMap);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .headers(headers)
                .build();
        OkHttpClientProvider.getOkHttpClient()
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        // Transport failures such as no network or a timeout reach the callback as
                        // the exception's toString().
                        HandlerProvider.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(e.toString());
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // 请求结果失败
                        if (!response.isSuccessful()) {
                            HandlerProvider.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(String.format("接口错误:[%s]", response.code()));
                                }
                            });
                            response.close();
                            return;
                        }
                        // 请求成功，自己解析错误
                        String responseBody;
                        BaseRequestResult baseRequestResult = null;
                        // A body that cannot be read or parsed is swallowed, so baseRequestResult
                        // stays null. onComplete then shows the "null:操作失败" dialog.
                        try {
                            responseBody = Protocol.parseStream(response.body().byteStream());
                            baseRequestResult = JsonUtils.getGson().fromJson(responseBody, BaseRequestResult.class);
                        } catch (Exception e) {
                        }
                        // A final copy is needed so the posted Runnable can capture the result.
                        final BaseRequestResult finalBaseRequestResult = baseRequestResult;
                        HandlerProvider.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onComplete(finalBaseRequestResult);
                            }
                        });
                    }
                });
    }

    @Override
    public boolean needParentBackground() {
        return false;
    }

    /**
     * Both methods are invoked on the main thread by executePostJson, and exactly one of them is
     * called per request.
     */
    interface RequestCallback {

        void onComplete(BaseRequestResult baseRequestResult);

        void onFailure(String msg);
    }
}
