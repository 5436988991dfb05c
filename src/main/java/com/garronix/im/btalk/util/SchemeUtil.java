package com.garronix.im.btalk.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.IRequestCallback;
import com.garronix.im.base.util.Constants;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.btalk.activity.BarcodeScanActivity;
import com.garronix.im.btalk.activity.CalculateCacheActivity;
import com.garronix.im.btalk.activity.ChatActivity;
import com.garronix.im.btalk.activity.FontSizeActivity;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.obdetro.react.init.RnxInitHelper;
import com.obdetro.react.modules.scheme.SchemeManager;
import com.jallerex.attendance.sdk.WQJSCallBack;
import com.jallerex.attendance.sdk.WoquCallback;
import com.jallerex.attendance.sdk.WoquConfig;
import com.jallerex.attendance.sdk.WoquSdk;
import com.jallerex.attendance.sdk.utils.Installation;
import com.evsafen.GlobalEnv;
import com.evsafen.sdk.errors.ErrorStackUtil;
import com.evsafen.sdk.utils.ActivityStackUtil;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.DeviceInfoUtils;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.JsonUtil;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SchemeUtils 工具类. 提供与 scheme 相关的功能及统一封装.
 */

public class SchemeUtil {

    /**
     * Log tag shared by every LogUtil and Log call in this class.
     */
    private static final String TAG = "SchemeUtil";
    /**
     * Only whole strings made of digits pass matches() with this pattern. The empty string would
     * also pass, so callers test isEmpty before using it to guard Long.valueOf on scrollToTime.
     */
    private static final String NUMBER_MATCH = "[0-9]*";
    private static final String SCHEME_SHORT_URL = "sharp://garronix-sharp-main/biz?shortURL=";
    /**
     * Prefix for opening a React web view page; callers append a percent-encoded JSON viewOpts
     * value of the form {"param":{...}}.
     */
    private static final String SCHEME_WEBVIEW_URL = "sharp://garronix-sharp/open?moduleName=naive&loading=enable&view=WebViewPage&viewOpts=";
    /**
     * Format string whose single %s takes the URL-encoded JSON viewOpts built in jumpToWorkLog.
     */
    private static final String SCHEME_WORK_LOG =
            "sharp://garronix-sharp/open?moduleName=naive&loading=enable&view=WorkLog&viewOpts=%s";
    private static final String SCHEME_PARAM = "scheme";
    /**
     * Awake endpoint whose "scheme" query parameter carries a nested scheme; production builds use
     * the https host, all other builds the beta http host.
     */
    private static final String SCHEME_URL = GlobalEnv.isProduct() ? "https://open.shop.example/awake" : "http://open.beta.corp.example/awake";
    private static final String WQ_HOST;
    private static final String WQ_SDK_CODE = "WOQU_COMPANY_CODE";
    private static final String WQ_AUTH_PATH = "/forward_webfront/api/pti-shop/sso/auth";

    private static final String SHORT_HOST;

    static {
        // Dev and every other non-product build resolve to the same beta short-link host; only
        // production differs.
        SHORT_HOST = GlobalEnv.isProduct() ? "short.example" : GlobalEnv.isDev() ? "short.beta.corp.example" : "short.beta.corp.example";
        WQ_HOST = GlobalEnv.isProduct() ? "https://attend.shop.example" : "https://attend.beta.corp.example";
    }

    /**
     * Values of the "from" parameter for which groupchat skips the join and group-info checks and
     * waits only for the recent-conversation lookup.
     */
    private static List<String> sFromType = new ArrayList<>();

    static {
        sFromType.add("search");
        sFromType.add("dealWithLater");
        sFromType.add("at");
        sFromType.add("feed");
    }

    /**
     * Fire-and-forget dispatch: the result passed to the empty onSchemeResult is dropped, so
     * callers get no success or failure signal.
     */
    private static void gotoSchemeActivity(String scheme) {
        if (scheme == null) {
            // A null scheme fails fast here with a NullPointerException instead of being passed on
            // to SchemeManager.
            throw new NullPointerException();
        }
        SchemeManager.inst().sendScheme(scheme, new SchemeManager.Callback() {
            @Override
            public void onSchemeResult(int result, JSONObject info) {

            }
        });
    }

    /**
     * Opens the work log page for one user. If either argument is null or empty it does nothing,
     * and it throws only if the platform lacks UTF-8.
     */
    public static void jumpToWorkLog(String name, String userId) throws UnsupportedEncodingException {
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(userId)) {
            // Builds {"param":{"userNo":userId,"name":name}}. Gson escapes the values, so names
            // containing quotes still produce valid JSON.
            Map<String, Map<String, String>> map = MapBuilder.of(
                    "param", MapBuilder.of("userNo", userId, "name", name));
            // URL-encoding keeps the JSON's braces, quotes and colons from being read as query
            // syntax once it is placed after viewOpts=.
            String viewOpts = URLEncoder.encode(JsonUtils.getGson().toJson(map), "UTF-8");
            gotoSchemeActivity(String.format(SCHEME_WORK_LOG, viewOpts));
        }
    }

    /**
     * Opens url in the React web view page, with the navigation bar shown or hidden according to
     * showTitleBar.
     */
    public static void openWebView(String url, boolean showTitleBar) {
        String encode = Uri.encode("{\"param\":{\"uri\":\"" + url + "\",\"hasNavBar\":" + showTitleBar + "}}");
        gotoSchemeActivity(SCHEME_WEBVIEW_URL + encode);
    }

    /**
     * Registers every uri interceptor this class provides. Each interceptor's boolean result is
     * returned to SchemeManager, and the native/open one returns false for views it does not know.
     */
    public static void addSchemeInterceptor() {
        // Short-link handler: the full incoming uri is URL-encoded and passed as the shortURL
        // value of the main sharp scheme. It returns false only if UTF-8 encoding is unavailable.
        SchemeManager.SchemeInterceptor interceptor = new SchemeManager.SchemeInterceptor() {
            @Override
            public boolean intercept(Uri uri, String callbackId) {
                try {
                    String encoded = URLEncoder.encode(uri.toString(), "UTF-8");
                    gotoSchemeActivity(SCHEME_SHORT_URL + encoded);
                } catch (UnsupportedEncodingException e) {
                    return false;
                }
                return true;
            }
        };

        // Knowledge and smart-page handler: the incoming uri is opened in the React web view page
        // with default options.
        SchemeManager.SchemeInterceptor webviewInterceptor = new SchemeManager.SchemeInterceptor() {
            @Override
            public boolean intercept(Uri uri, String callbackId) {
                try {
                    // JSONObject.quote escapes and quotes the uri text, so a uri containing quotes
                    // or backslashes still yields valid JSON before the URL-encoding step.
                    String encoded = URLEncoder.encode("{\"param\":{\"uri\":"
                            + JSONObject.quote(uri.toString())
                            + "}}", "UTF-8");
                    gotoSchemeActivity(SCHEME_WEBVIEW_URL + encoded);
                } catch (UnsupportedEncodingException e) {
                    return false;
                }
                return true;
            }
        };

        // Short links on the short host and on the im host's /ws/sharp path, over both http and
        // https, all go to the short-link handler.
        SchemeManager.addInterceptor("https://" + SHORT_HOST + "/sharp", interceptor);
        SchemeManager.addInterceptor("http://" + SHORT_HOST + "/sharp", interceptor);
        SchemeManager.addInterceptor("https://im.example/ws/sharp", interceptor);
        SchemeManager.addInterceptor("http://im.example/ws/sharp", interceptor);
        // Knowledge pages on both hosts and the /smart path open in the web view, each registered
        // for http and https separately.
        SchemeManager.addInterceptor("http://short.example/knowledge", webviewInterceptor);
        SchemeManager.addInterceptor("https://short.example/knowledge", webviewInterceptor);
        SchemeManager.addInterceptor("http://im.example/ws/knowledge", webviewInterceptor);
        SchemeManager.addInterceptor("https://im.example/ws/knowledge", webviewInterceptor);
        SchemeManager.addInterceptor("http://b.im.example/smart", webviewInterceptor);
        SchemeManager.addInterceptor("https://b.im.example/smart", webviewInterceptor);
        // Awake links are unwrapped: the nested scheme found in their "scheme" parameter is
        // dispatched directly. Without that parameter the handler returns false.
        SchemeManager.addInterceptor(SCHEME_URL, new SchemeManager.SchemeInterceptor() {
                    @Override
                    public boolean intercept(Uri uri, String callbackId) {
                        // getQueryParameter already decodes the value once.
                        String sharpScheme = uri.getQueryParameter(SCHEME_PARAM);
                        try {
                            if (!TextUtils.isEmpty(sharpScheme)) {
                                // The second decode lets a value that was percent-encoded twice
                                // arrive as a plain scheme. URLDecoder also turns '+' into a
                                // space. nullToEmpty only matters for static analysis here, since
                                // the value was checked non-empty just above.
                                gotoSchemeActivity(URLDecoder.decode(StringUtils.nullToEmpty(sharpScheme), "UTF-8"));
                                return true;
                            }
                        } catch (UnsupportedEncodingException ignored) {

                        }
                        return false;
                    }
                }
        );

        // Any uri using the React host scheme is resent with an "rnx-" prefix, and its result is
        // relayed to the caller's callback id.
        SchemeManager.addInterceptor(RnxInitHelper.scheme + "://",
                new SchemeManager.SchemeInterceptor() {
                    @Override
                    public boolean intercept(Uri uri, final String callbackId) {
                        // Unlike gotoSchemeActivity, this sendScheme call forwards result and
                        // info, so the caller learns how the rewritten scheme was handled.
                        SchemeManager.inst().sendScheme("rnx-" + uri.toString(), new SchemeManager.Callback() {
                            @Override
                            public void onSchemeResult(int result, JSONObject info) {
                                callback(callbackId, result, info);
                            }
                        });
                        return true;
                    }
                });

        // Native page router for the React host scheme. It reads the target from "viewName", or
        // from "view" when "viewName" is absent, and dispatches to native screens. Its private
        // helpers below share the callback id handling. -1 is the result every success path here
        // reports; errors report 1 or a feed-flow code from 100 to 108.
        SchemeManager.addInterceptor(RnxInitHelper.scheme + "://native/open",
                new SchemeManager.SchemeInterceptor() {
                    @Override
                    public boolean intercept(Uri uri, final String callbackId) {
                        // getQueryParameter returns null for an absent key, so an empty value
                        // still counts as present here and falls to the default branch of the
                        // switch.
                        String viewName = uri.getQueryParameter("viewName");
                        if (viewName == null) {
                            viewName = uri.getQueryParameter("view");
                        }
                        if (viewName == null) {
                            return false;
                        }

                        // Each case except default returns true. Cases that finish their work
                        // synchronously report -1 at once, while personalchat, groupchat,
                        // conversation and userInfo report from inside their helpers.
                        switch (viewName) {
                            case "woqu":
                                // viewOpts is the raw decoded query value. initWoquSdk reads
                                // param.url from it and ignores it if it cannot be parsed.
                                initWoquSdk(ApplicationUtil.getApplication(), uri.getQueryParameter("viewOpts"));
                                // Success is reported right after the SDK init call returns.
                                callback(callbackId, -1, null);
                                return true;
                            case "personalchat":
                                personChat(uri, callbackId);
                                return true;
                            case "groupchat":
                                groupchat(uri, callbackId, false, false);
                                return true;
                            case "groupchatPreview":
                                groupchat(uri, callbackId, true, false);
                                return true;
                            case "qrcode":
                                // The scanner is opened through BarcodeScanActivity's own helper,
                                // which receives the Application as its context.
                                BarcodeScanActivity.gotoActivity(getApplicationContext());
                                callback(callbackId, -1, null);
                                return true;
                            case "personality":
                                // Goes through SchemeUtil.startActivity, so the launch runs later
                                // on the main handler while the callback fires immediately.
                                SchemeUtil.startActivity(new Intent(getApplicationContext(), FontSizeActivity.class));
                                callback(callbackId, -1, null);
                                return true;
                            case "clearcache":
                                SchemeUtil.startActivity(new Intent(getApplicationContext(), CalculateCacheActivity.class));
                                callback(callbackId, -1, null);
                                return true;
                            case "changePassword":
                                // Password change has no native screen; it opens the configured
                                // account URL in the web view with the title bar shown.
                                openWebView(Constants.Config.ACCOUNT_PASSWORD_URL, true);
                                callback(callbackId, -1, null);
                                return true;
                            case "conversation":
                                // Feed entries are authorized on the server before the chat opens;
                                // see feedFlow.
                                feedFlow(uri, callbackId);
                                return true;
                            case "userInfo":
                                // Profile pages need a non-empty userId; otherwise the caller
                                // receives error code 1.
                                personInfoJump(uri, callbackId);
                                return true;
                            // Unknown view names return false.
                            default:
                                return false;
                        }
                    }

                    // Every feed-flow failure ends here. It logs under "feed_flow_error" with the
                    // conversation id, and it includes the stack trace only when a throwable is
                    // given. The same numeric code is used both as the callback result and as
                    // info.code.
                    private void feedFlowErrorBack(String callbackId, String convId, int code, String msg, Throwable throwable) {
                        if (throwable != null) {
                            Log.u("feed_flow_error", "[" + convId + "] " + code + " -> " + msg, throwable);
                        } else {
                            Log.u("feed_flow_error", "[" + convId + "] " + code + " -> " + msg);
                        }
                        JSONObject info = new JSONObject();
                        // info carries {"code":code,"message":msg}.
                        JsonUtil.putKVsIgnoreNull(info,
                                                  "code", code,
                                                  "message", msg);
                        callback(callbackId, code, info);
                    }

                    /**
                     * 处理 Feed 流需要直接进入聊天详情页面的消息. 这里要通过参数里的 convId 获取到 Conversation 对应的详细信息.
                     * 然后判断这个用户是不是可以进入这个 Conversation. 如果能，那就解析 conv key . 单聊进入 personChat，
                     * 群聊及预览进入 groupChat
                     */
                    private void feedFlow(Uri uri, String callbackId) {
                        String convId = uri.getQueryParameter("convId");
                        String chatType = uri.getQueryParameter("originChatType");
                        String source = uri.getQueryParameter("source");

                        // All three parameters are needed, because the auth request uses convId
                        // and chatType and the later jump uses source as its "from" value. Any one
                        // missing reports code 100, and no request is sent.
                        if (TextUtils.isEmpty(convId) || TextUtils.isEmpty(chatType) || TextUtils.isEmpty(source)) {
                            feedFlowErrorBack(callbackId, convId, 100, String.format("feedFlow has empty convId:%s originChatType:%s source:%s", convId, chatType, source), null);
                            return;
                        }

                        // These are optional. When absent they are appended to the rebuilt uri
                        // below as the text "null".
                        String autoJoin = uri.getQueryParameter("autoJoinGroup");
                        String time = uri.getQueryParameter("scrollToTime");
                        String msgId = uri.getQueryParameter("messageId");
                        uri.getQueryParameter("popToRootThenPush");

                        // Read-auth endpoint under the configured HTTP base. The server answers
                        // which access level the current user has for the conversation.
                        String url = Constants.Config.HTTP_SERV_URL_NO_API + "/btalk/api/conversation/read/auth/v1";

                        OkHttpClient client = OkHttpClientProvider.getOkHttpClient();
                        MediaType json = MediaType.parse("application/json");
                        // JSONObject.quote wraps and escapes both values, giving for example
                        // {"chatType":"groupchat","conversationId":"g1"}.
                        RequestBody body = RequestBody.create(json, String.format("{\"chatType\":%s,\"conversationId\":%s}", JSONObject.quote(chatType), JSONObject.quote(convId)));
                        Request request = new Request.Builder().url(url).post(body).build();

                        // enqueue runs the request off the calling thread. Every outcome,
                        // including network failure (101), is reported through feedFlowErrorBack
                        // or through the later chat jump.
                        client.newCall(request)
                                .enqueue(new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        feedFlowErrorBack(callbackId, convId, 101, "feedFlow auth onFailure :" + convId, e);
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        // A non-2xx status reports 102 together with the HTTP code
                                        // and message.
                                        if (!response.isSuccessful()) {
                                            response.close();
                                            feedFlowErrorBack(callbackId, convId, 102, "feedFlow auth onResponse unsuccessful code:" + response.code() + " message:" + response.message(), null);
                                            return;
                                        }
                                        // A null body reports 103 without reading anything.
                                        ResponseBody responseBody = response.body();
                                        if (responseBody == null) {
                                            feedFlowErrorBack(callbackId, convId, 103, "feedFlow auth body empty", null);
                                            return;
                                        }
                                        String readAuthResult;
                                        String conversationId;
                                        try {
                                            // string() consumes the body, so it is read exactly
                                            // once, and the same text is reused in the 104
                                            // message.
                                            String chatInfoJson = responseBody.string();
                                            JSONObject jsonObject = new JSONObject(chatInfoJson);
                                            // getInt, getJSONObject and getString throw when a key
                                            // is missing or has the wrong type. That throw lands
                                            // in the catch below as code 105.
                                            int status = jsonObject.getInt("status");
                                            if (status != 0) {
                                                feedFlowErrorBack(callbackId, convId, 104, "feedFlow auth result error:" + chatInfoJson, null);
                                                return;
                                            }

                                            // Expected shape:
                                            // {"status":0,"data":{"readAuth":...,"conversationId":...}};
                                            // any non-zero status has already been reported as
                                            // 104.
                                            JSONObject chatInfo = jsonObject.getJSONObject("data");
                                            readAuthResult = chatInfo.getString("readAuth");
                                            // The id is percent-encoded so it can be placed into
                                            // the rebuilt uri's query. getQueryParameter on that
                                            // uri decodes it back.
                                            conversationId = Uri.encode(chatInfo.getString("conversationId"));
                                        } catch (Throwable throwable) {
                                            feedFlowErrorBack(callbackId, convId, 105, "feedFlow auth parse body error", throwable);
                                            return;
                                        }

                                        // Members, previewers and ghosts may open the chat.
                                        // NON_AUTH reports 106, and any other value reports 108.
                                        switch (readAuthResult) {
                                            case "CONVERSATION_MEMBER":
                                            case "PREVIEW":
                                            case "GHOST":
                                                // chatType is the originChatType parameter; only the
                                                // exact value "groupchat" counts as a group.
                                                boolean isPreview = "PREVIEW".equals(readAuthResult);
                                                boolean isGhost = "GHOST".equals(readAuthResult);
                                                boolean isGroup = "groupchat".equals(chatType);

                                                // Ghost access is only honoured for group chats, so
                                                // a ghost on a single chat reports 107.
                                                if (isGhost && !isGroup) {
                                                    feedFlowErrorBack(callbackId, convId, 107, "feedFlow no single chat ghost model", null);
                                                    return;
                                                }

                                                // The result is rebuilt as a native/open-style uri
                                                // so that groupchat and personChat can read their
                                                // parameters through the same getQueryParameter
                                                // calls they use for incoming links.
                                                StringBuilder sb = new StringBuilder("sharp://native/open?messageId=");
                                                sb.append(msgId);

                                                // A preview of a single chat also goes to groupchat,
                                                // with singlePreview true. For example, PREVIEW with
                                                // originChatType "personalchat" calls groupchat(uri,
                                                // id, true, true), while a member of a group gets
                                                // (false, false).
                                                if (isGroup || isPreview) {
                                                    sb.append("&groupId=").append(conversationId)
                                                            .append("&scrollToTime=").append(time)
                                                            .append("&from=").append(source)
                                                            .append("&autoJoinGroup=").append(autoJoin);
                                                    groupchat(Uri.parse(sb.toString()), callbackId, isPreview, !isGroup && isPreview);
                                                } else {
                                                    // 单聊会话 id 由两个用户 id 拼接而成，取非当前用户的一方
                                                    if (!TextUtils.isEmpty(conversationId) && conversationId.contains("%25%25%25%25%25")) {
                                                        // In the encoded id, each '%' has become "%25", so
                                                        // the separator of five '%' characters appears as
                                                        // this pattern.
                                                        String[] convIds = conversationId.split("%25%25%25%25%25");
                                                        // Exactly two parts are required; any other count
                                                        // leaves the encoded id unchanged.
                                                        if (convIds.length == 2) {
                                                            // Picks the part that differs from the current user.
                                                            // If both parts equal the current user, the current
                                                            // user's id is kept.
                                                            conversationId = CurrentPreference.getInstance().getUserId();
                                                            if (!StringUtils.isEqual(conversationId, convIds[0])) {
                                                                conversationId = convIds[0];
                                                            } else if (!StringUtils.isEqual(conversationId, convIds[1])) {
                                                                conversationId = convIds[1];
                                                            }
                                                        }
                                                    }
                                                    // Single chats pass only messageId, userId and
                                                    // scrollToTime; from and autoJoinGroup are not
                                                    // carried over.
                                                    sb.append("&userId=").append(conversationId).append("&scrollToTime=").append(time);
                                                    personChat(Uri.parse(sb.toString()), callbackId);
                                                }
                                                break;

                                            // The server denied access explicitly.
                                            case "NON_AUTH":
                                                feedFlowErrorBack(callbackId, convId, 106, "NON_AUTH", null);
                                                break;

                                            // Covers any readAuth value not listed above.
                                            default:
                                                feedFlowErrorBack(callbackId, convId, 108, "feedFlow no auth", null);
                                                break;
                                        }

                                    }
                                });

                    }

                    // Forwards the userId to the React personal-info page through NativeToRNTool,
                    // then reports -1.
                    private void personInfoJump(Uri uri, String callbackId) {
                        String userId = uri.getQueryParameter("userId");

                        // A missing or empty userId reports result 1 with errorCode 1 and the
                        // message "参数异常".
                        if (TextUtils.isEmpty(userId)) {
                            JSONObject info = new JSONObject();
                            try {
                                info.put("errorCode", 1);
                                info.put("errorMessage", "参数异常");
                            } catch (JSONException e) {
                                LogUtil.d(TAG, ErrorStackUtil.getCrashStack(e));
                            }
                            callback(callbackId, 1, info);
                            return;
                        }

                        NativeToRNTool.callRNPersonalInfo(userId);
                        callback(callbackId, -1, null);
                    }

                    // Opens a group chat once three conditions hold: group info has been fetched,
                    // the group has been joined, and the conversation is in the recent list. It
                    // polls every 200 ms on the shadow handler and gives up after 2000 ms.
                    // isPreview and singlePreview are only forwarded to groupJump.
                    private void groupchat(final Uri uri, final String callbackId,
                                           final boolean isPreview, final boolean singlePreview) {
                        // groupId is not checked for emptiness here. An empty id still goes
                        // through the checks, and groupJump then skips the launch.
                        final String groupId = uri.getQueryParameter("groupId");
                        final String time = uri.getQueryParameter("scrollToTime");
                        final String from = uri.getQueryParameter("from");
                        final String msgId = uri.getQueryParameter("messageId");
                        String autoJoin = uri.getQueryParameter("autoJoinGroup");
                        // 没有此字段默认是自动join的
                        final String finalAutoJoinGounp = autoJoin == null ? "1" : autoJoin;

                        // All reads and writes of flag happen in Runnables posted to the shadow
                        // handler. The BJniUtil callbacks hand their results back to it instead of
                        // touching flag themselves.
                        HandlerProvider.getShadowHandler().post(new Runnable() {
                            // Start of the 2000 ms timeout window, taken when the Runnable is
                            // created rather than when it first runs.
                            long startTime = System.currentTimeMillis();
                            // Bit set: 0x01, 0x10 and 0x100 mark the group-info, join and
                            // recent-conversation requests as in flight; 0x04, 0x40 and 0x400 mark
                            // each as succeeded; 0x02 marks timeout. After a jump, flag is set to
                            // exactly 0x06.
                            int flag = 0;

                            @Override
                            public void run() {
                                // 已经完成跳转，直接退出
                                if ((flag & 0x06) == 0x06) {
                                    // The timeout branch below returns before reposting, so after
                                    // a timeout the poll stops as well.
                                    return;
                                }

                                // For search, dealWithLater, at and feed sources, or when
                                // autoJoinGroup is "0", the group-info and join success bits are
                                // set together as 0x44. Both requests are then skipped, and only
                                // the recent-conversation lookup decides the jump.
                                if (sFromType.contains(from) || "0".equals(finalAutoJoinGounp)) {
                                    flag |= 0x44;
                                }

                                // With 200 ms reposts, the first run more than 2000 ms after
                                // construction, roughly the eleventh, sets 0x02 and reports result
                                // 1 with errorMessage "timeout" on the main handler.
                                if (System.currentTimeMillis() - startTime > 2000) {
                                    flag |= 0x02;
                                    HandlerProvider.getMainHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            JSONObject info = new JSONObject();
                                            try {
                                                info.put("errorCode", 1);
                                                info.put("errorMessage", "timeout");
                                            } catch (JSONException e) {
                                                LogUtil.d(TAG, ErrorStackUtil.getCrashStack(e));
                                            }
                                            callback(callbackId, 1, info);
                                        }
                                    });
                                    return;
                                }
                                // The next poll is scheduled before any request is started. A
                                // failed request clears only its in-flight bit, so the next poll
                                // sends it again.
                                HandlerProvider.getShadowHandler().postDelayed(this, 200);

                                // not get G info
                                if ((flag & 0x05) == 0) {
                                    // Mask 0x05: a request is sent only when none is in flight
                                    // (0x01) and none has succeeded (0x04).
                                    flag |= 0x01;
                                    final Runnable innerCheck = this;
                                    // The callback result counts as success only when the JSON is
                                    // non-empty and errCode is 0.
                                    BJniUtil.getGroupInfo(groupId, new IRequestCallback() {
                                        @Override
                                        public void handleCallback(String returnJson, int errCode, String errMsg) {
                                            LogUtil.d(TAG, "getGroupInfo = " + returnJson + ",errCode=" + errCode + ",errMsg=" + errMsg);
                                            final boolean success = !TextUtils.isEmpty(returnJson) && errCode == 0;
                                            // The result is posted back to the shadow handler so
                                            // that flag is changed on the same thread as the
                                            // polling Runnable.
                                            HandlerProvider.getShadowHandler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Clears the in-flight bit so that a failure is
                                                    // retried on the next poll.
                                                    flag &= ~0x01;
                                                    if (success) {
                                                        flag |= 0x04;
                                                    }
                                                    // The jump needs all three success bits and no
                                                    // timeout. For example, 0x444 proceeds, while 0x446
                                                    // (already timed out) does not.
                                                    if ((flag & 0x444) == 0x444 && (flag & 0x02) == 0) {
                                                        // Setting flag to exactly 0x06 makes the next poll
                                                        // exit at its first check, and later callbacks then
                                                        // fail the 0x02 test.
                                                        flag = 0x06;
                                                        HandlerProvider.getMainHandler().removeCallbacks(innerCheck);
                                                        HandlerProvider.getMainHandler().post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                groupJump(groupId, time, msgId, isPreview, singlePreview);
                                                                callback(callbackId, -1, null);
                                                            }

                                                        });
                                                    }
                                                }
                                            });
                                        }
                                    });

                                }
                                // not join G
                                if ((flag & 0x50) == 0) {
                                    // Mask 0x50: a join is sent only when none is in flight (0x10)
                                    // and none has succeeded (0x40).
                                    flag |= 0x10;
                                    final Runnable innerCheck = this;
                                    // Same handling as the group-info request, using bits 0x10 and
                                    // 0x40.
                                    BJniUtil.joinGroup(groupId, new IRequestCallback() {
                                        @Override
                                        public void handleCallback(String returnJson, int errCode, String errMsg) {
                                            LogUtil.d(TAG, "joinGroup = " + returnJson + ",errCode=" + errCode + ",errMsg=" + errMsg);
                                            final boolean success = !TextUtils.isEmpty(returnJson) && errCode == 0;
                                            HandlerProvider.getShadowHandler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Clears the join in-flight bit so a failed join is
                                                    // retried on the next poll.
                                                    flag &= ~0x10;
                                                    if (success) {
                                                        flag |= 0x40;
                                                    }
                                                    // Same completion rule as above; whichever of the
                                                    // three callbacks arrives last triggers the jump.
                                                    if ((flag & 0x444) == 0x444 && (flag & 0x02) == 0) {
                                                        flag = 0x06;
                                                        HandlerProvider.getMainHandler().removeCallbacks(innerCheck);
                                                        HandlerProvider.getMainHandler().post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                groupJump(groupId, time, msgId, isPreview, singlePreview);
                                                                callback(callbackId, -1, null);
                                                            }

                                                        });
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                                // not in recent conv
                                if ((flag & 0x500) == 0) {
                                    // Mask 0x500: this lookup runs even for the sources that skip
                                    // the other two requests.
                                    flag |= 0x100;
                                    final Runnable innerCheck = this;
                                    // Checks that the group is already in the recent-conversation
                                    // list before ChatActivity is opened.
                                    BJniUtil.getRecentConvById(groupId, new IRequestCallback() {
                                        @Override
                                        public void handleCallback(String returnJson, int errCode, String errMsg) {
                                            LogUtil.d(TAG, "getRecentConvById = " + returnJson + ",errCode=" + errCode + ",errMsg=" + errMsg);
                                            final boolean success = !TextUtils.isEmpty(returnJson) && errCode == 0;
                                            HandlerProvider.getShadowHandler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Clears the lookup in-flight bit so a failed lookup
                                                    // is retried on the next poll.
                                                    flag &= ~0x100;
                                                    if (success) {
                                                        flag |= 0x400;
                                                    }
                                                    // Same completion rule, using bit 0x400 for this
                                                    // lookup.
                                                    if ((flag & 0x444) == 0x444 && (flag & 0x02) == 0) {
                                                        flag = 0x06;
                                                        HandlerProvider.getMainHandler().removeCallbacks(innerCheck);
                                                        HandlerProvider.getMainHandler().post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                groupJump(groupId, time, msgId, isPreview, singlePreview);
                                                                callback(callbackId, -1, null);
                                                            }

                                                        });
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        });
                    }

                    // Opens a single chat only if the recent-conversation lookup for userId
                    // succeeds, with non-empty JSON and errCode 0. There is no retry or timeout.
                    private void personChat(final Uri uri, final String callbackId) {
                        final String userId = uri.getQueryParameter("userId");
                        final String time = uri.getQueryParameter("scrollToTime");
                        final String msgId = uri.getQueryParameter("messageId");

                        // A null or empty userId is passed to the lookup as is; a failed lookup
                        // reports result 1.
                        BJniUtil.getRecentConvById(userId, new IRequestCallback() {
                            @Override
                            public void handleCallback(String returnJson, int errCode, String errMsg) {
                                LogUtil.d(TAG, "getRecentConvById = " + returnJson + ",errCode=" + errCode + ",errMsg=" + errMsg);
                                // On success the launch is posted to the main handler, while
                                // callback -1 runs directly on the thread that delivers the lookup
                                // result.
                                if (!TextUtils.isEmpty(returnJson) && errCode == 0) {
                                    personChatJump(userId, time, msgId);
                                    callback(callbackId, -1, null);
                                } else {
                                    // The failure report is posted to the main handler, with
                                    // errorCode 1 and the message "getRecentConvById error".
                                    HandlerProvider.getMainHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            JSONObject info = new JSONObject();
                                            try {
                                                info.put("errorCode", 1);
                                                info.put("errorMessage", "getRecentConvById error");
                                            } catch (JSONException e) {
                                                LogUtil.d(TAG, ErrorStackUtil.getCrashStack(e));
                                            }
                                            callback(callbackId, 1, info);
                                        }
                                    });
                                }
                            }
                        });
                    }

                    // Launches ChatActivity for a group from the main handler. If groupId is null
                    // or empty, nothing is launched, but the caller has already reported -1.
                    private void groupJump(final String groupId, final String time, final String msgId, final boolean isPreview, final boolean singlePreview) {
                        HandlerProvider.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // isFromChatRoom true marks a group chat; personChatJump sets it
                                // to false.
                                Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                                // jump
                                if (!StringUtils.nullToEmpty(groupId).isEmpty()) {
                                    intent.putExtra("jid", groupId);
                                    intent.putExtra("isFromChatRoom", true);
                                    intent.putExtra("isPreview", isPreview);
                                    intent.putExtra("singlePreview", singlePreview);
                                    // The scroll time is added only when it is all digits. For
                                    // example "1700000000000" becomes a long extra, while "abc" or
                                    // "-5" is dropped.
                                    if (!TextUtils.isEmpty(time) && time.matches(NUMBER_MATCH)) {
                                        intent.putExtra("chat_scroll_to_time", Long.valueOf(time));
                                    }
                                    if (!TextUtils.isEmpty(msgId)) {
                                        intent.putExtra("chat_message_id", msgId);
                                    }
                                    // The launch is posted once more, so the activity starts on a
                                    // later main-loop turn than this Runnable.
                                    SchemeUtil.startActivity(intent);
                                }
                            }
                        });
                    }

                    // Single-chat counterpart of groupJump: it uses the same extras without the
                    // preview flags, and it also skips the launch for an empty userId.
                    private void personChatJump(final String userId, final String time, final String msgId) {
                        HandlerProvider.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                                // jump
                                if (!StringUtils.nullToEmpty(userId).isEmpty()) {
                                    // For single chats the jid is the other user's id.
                                    intent.putExtra("jid", userId);
                                    intent.putExtra("isFromChatRoom", false);
                                    // Same digits-only rule for the scroll time as in groupJump.
                                    if (!TextUtils.isEmpty(time) && time.matches(NUMBER_MATCH)) {
                                        intent.putExtra("chat_scroll_to_time", Long.valueOf(time));
                                    }
                                    if (!TextUtils.isEmpty(msgId)) {
                                        intent.putExtra("chat_message_id", msgId);
                                    }
                                    // Posted to the main handler like every launch in this class.
                                    SchemeUtil.startActivity(intent);
                                }
                            }
                        });
                    }

                });

        // Report pages open in the web view without a nav bar or back button. The interceptor
        // returns true every time, and the caller's callback id is never answered, because
        // sendScheme gets a null callback.
        SchemeManager.addInterceptor("https://report.im.example,http://report.data.corp.example",
                new SchemeManager.SchemeInterceptor() {
                    @Override
                    public boolean intercept(Uri uri, final String callbackId) {
                        // target:{ title:蜂报, uri: 当前链接 }
                        String encodeUri = Uri.encode(uri.toString());
                        // The uri is Uri.encode'd once and spliced into a viewOpts value that is
                        // already percent-encoded, so the whole value stays encoded at the same
                        // level.
                        String target = SCHEME_WEBVIEW_URL +
                                "%7B%22param%22%3A%7B%22title%22%3A%22%E8%9C%82%E6%8A%A5%22%2C%22uri%22%3A%22" +
                                encodeUri +
                                "%22%2C%22hasNavBar%22%3A%22false%22%2C%22hasBackBtn%22%3A%22false%22%2C%22navBarColor%22%3A%22%23f6f6f6%22%7D%7D";

                        // The "rnx-" prefix sends the target through the React layer, just as the
                        // RnxInitHelper interceptor does.
                        SchemeManager.inst().sendScheme("rnx-" + target, null);

                        return true;
                    }
                });

        // Opens the scanner through an implicit action and closes the page that asked for it.
        SchemeManager.addInterceptor("js://to_scan",
                new SchemeManager.SchemeInterceptor() {
                    @Override
                    public boolean intercept(Uri uri, String callbackId) {
                        // startActivity only posts the launch, so the finish below runs first, and
                        // the launch follows on a later main-loop turn.
                        startActivity(new Intent("com.garronix.sharp.action.SCAN"));
                        // The top activity is read when the uri is intercepted; null means no
                        // activity is tracked, and nothing is finished.
                        Activity topActivity = ActivityStackUtil.getCurrentTopActivity();
                        if (topActivity != null) {
                            topActivity.finish();
                        }
                        return true;
                    }
                });

        // Closes the current top activity, if there is one, and always returns true.
        SchemeManager.addInterceptor("js://close_page",
                new SchemeManager.SchemeInterceptor() {
                    @Override
                    public boolean intercept(Uri uri, String callbackId) {
                        Activity topActivity = ActivityStackUtil.getCurrentTopActivity();
                        if (topActivity != null) {
                            topActivity.finish();
                        }
                        return true;
                    }
                });

        SchemeManager.addInterceptor("btalk://",
                new SchemeManager.SchemeInterceptor() {
                    @Override
                    public boolean intercept(Uri uri, String callbackId) {
                        return false;
                    }
                });
    }

    /**
     * Every launch and SDK call in this class uses the Application, not an Activity, as its
     * context.
     */
    private static Application getApplicationContext() {
        return ApplicationUtil.getApplication();
    }

    /**
     * Defers the launch to the main handler, so callers on the shadow thread or on network threads
     * can use it.
     */
    private static void startActivity(final Intent intent) {
        HandlerProvider.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                SchemeUtil.getApplicationContext().startActivity(intent);
            }
        });
    }

    /**
     * Sets up the attendance SDK for the "woqu" view and always returns true. The optional
     * param.url from viewOpts becomes the SDK's "openUrl" parameter.
     */
    private static boolean initWoquSdk(final Application application, String viewOpts) {

        // The SDK's install id is replaced before init, so init sees the synthetic device id.
        replaceWoquId(application);

        String urlParam = null;

        // Expected viewOpts shape: {"param":{"url":"..."}}. A missing param, a missing url or
        // unparseable JSON all leave urlParam null.
        if (!TextUtils.isEmpty(viewOpts)) {
            try {
                // Also reached for text that is not JSON; the JSONException is caught below.
                JSONObject optionsObj = new JSONObject(viewOpts);
                JSONObject param = optionsObj.optJSONObject("param");
                if (param != null) {
                    // optString returns an empty string for a missing key, which the next test
                    // turns back into null.
                    urlParam = param.optString("url");
                    if (TextUtils.isEmpty(urlParam)) {
                        urlParam = null;
                    }
                }
            } catch (Exception e) {
                // Parse failures are logged and then ignored, so init still runs, just without
                // openUrl.
                Log.u(TAG, "initWoquSdk", e);
                urlParam = null;
            }
        }

        // A final copy is needed because the anonymous WoquCallback below captures it.
        final String fUrl = urlParam;
        // The company code, host and auth path are fixed per build; only the open URL changes per
        // call.
        WoquSdk.init(application, new WoquConfig(WQ_SDK_CODE, WQ_HOST, WQ_AUTH_PATH),
                     new WoquCallback() {
                         @Override
                         public String employeeId() {
                             return CurrentPreference.getInstance().getUserId();
                         }

                         @Override
                         public Map<String, String> headers() {
                             // No extra headers are sent to the SDK.
                             return null;
                         }

                         @Override
                         public Map<String, String> parameters() {
                             // parameters() is null when no URL was given; otherwise it is the
                             // single-entry map {"openUrl": url}.
                             if (TextUtils.isEmpty(fUrl)) {
                                 return null;
                             } else {
                                 return MapBuilder.of("openUrl", fUrl);
                             }
                         }

                         @Override
                         public String token() {
                             // The token is always an empty string, and the employee id comes from
                             // the current user preference.
                             return "";
                         }

                         @Override
                         public String companyId() {
                             return WQ_SDK_CODE;
                         }

                         @Override
                         public void locationCallback(WQJSCallBack wqjsCallBack) {
                         }

                         @Override
                         public void errorCallback() {
                         }
                     });
        // The return value is true whether or not parsing or init succeeded.
        return true;
    }

    /**
     * 通过反射直接设置 WoquSdk 的 config、context、callback 字段
     */
    public static void reflectInitWoquSdk(final Application application) {
        // Writes the SDK's static fields directly without calling WoquSdk.init. Each write is
        // tried on its own, so if one field is missing the others are still set, and the failure
        // is only logged.
        replaceWoquId(application);

        // Same config as initWoquSdk, built from the same three constants.
        replaceWoquSDK("config", new WoquConfig(WQ_SDK_CODE, WQ_HOST, WQ_AUTH_PATH));
        replaceWoquSDK("context", application);
        // Same callback as initWoquSdk, except that parameters() is always null, so no openUrl is
        // passed.
        replaceWoquSDK("callback", new WoquCallback() {
            @Override
            public String employeeId() {
                return CurrentPreference.getInstance().getUserId();
            }

            @Override
            public Map<String, String> headers() {
                return null;
            }

            @Override
            public Map<String, String> parameters() {
                // No per-call URL exists on this path.
                return null;
            }

            @Override
            public String token() {
                return "";
            }

            @Override
            public String companyId() {
                return WQ_SDK_CODE;
            }

            @Override
            public void locationCallback(WQJSCallBack wqjsCallBack) {
            }

            @Override
            public void errorCallback() {
            }
        });
    }

    /**
     * Sets the static field fieldName on WoquSdk, even if it is private. The null target in set()
     * only works for static fields.
     */
    private static void replaceWoquSDK(String fieldName, Object value) {
        try {
            // getDeclaredField finds only fields declared on WoquSdk itself, not inherited ones.
            Field field = WoquSdk.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            // If the value type does not fit the field, or the field is not static, set() throws,
            // and the catch below handles it.
            field.set(null, value);
        } catch (Exception e) {
            // Every reflection failure is logged and then ignored.
            Log.u(TAG, "error while set WoquSdk ", e);
        }
    }

    /**
     * Overwrites the static install id sID on the SDK's Installation class with the synthetic
     * device id, through reflection.
     */
    private static void replaceWoquId(Application application) {
        try {
            Field sID = Installation.class.getDeclaredField("sID");
            sID.setAccessible(true);
            // This replaces whatever id the SDK already holds in sID; failures are logged and
            // ignored.
            sID.set(null, DeviceInfoUtils.getSyntheticDeviceID());
        } catch (Exception e) {
            Log.u(TAG, "error while set woquId ", e);
        }
    }

}
