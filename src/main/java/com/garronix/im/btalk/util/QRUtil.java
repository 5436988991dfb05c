/*
 * Builds and reads QR codes and routes scanned text to a handler. decodeImage runs the detector
 * off the main thread and gives the consumer a list on the main thread. handleQRCode offers the
 * text to SchemeManager first, then to the React Native module. When that module invokes its
 * callback, handle dispatches by URI scheme: app links open a profile or a group join, web links
 * open the download redirect, a scheme handler or a web view, and text with no scheme is copied to
 * the clipboard.
 */
package com.garronix.im.btalk.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.garronix.im.base.common.BackgroundExecutor;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.base.util.Utils;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.modules.RNXReceiveMessageModule;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.obdetro.react.init.ReactHostManager;
import com.obdetro.react.init.RnxInitHelper;
import com.obdetro.react.modules.scheme.SchemeManager;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.standardwormpex.toast.ShadowToast;
import com.wscandit.CodeDetector;
import com.wscandit.DecodeCodeInfo;
import com.zxing.util.EncodeQRUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QRUtil {
    private final static String TAG = QRUtil.class.getSimpleName();

    // 下载页二维码的host
    // 解析：r字段 通过ACTION_VIEW打开url地址
    private final static String DOWNLOAD_HOST = "app-files.example";
    private final static String DOWNLOAD_R_KEY = "r";

    /**
     * 生成二维码图片
     */
    public static Bitmap generateQRImage(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        return EncodeQRUtil.generateQRImage(content);
    }

    /**
     * The consumer never sees null, because a null detector result becomes an empty list.
     * Subscription happens on the io scheduler, but the decode itself runs on BackgroundExecutor,
     * and observeOn delivers the list on the main thread.
     */
    public static void decodeImage(final String imagePath, Consumer<List<DecodeCodeInfo>> consumer) {
        // 解析二维码/条形码，该接口为同步接口，请不要在主线程调用
        Observable.create(new ObservableOnSubscribe<List<DecodeCodeInfo>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<DecodeCodeInfo>> emitter) throws Exception {
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        List<DecodeCodeInfo> infoList = CodeDetector.getDecodeCodeInfoListByImage(imagePath);
                        if (infoList == null) {
                            emitter.onNext(Collections.<DecodeCodeInfo>emptyList());
                        } else {
                            emitter.onNext(infoList);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(consumer);
    }

    /**
     * Posting to the main handler lets callers on any thread use this; the toast is centred with
     * zero x and y offsets.
     */
    public static void showCenterToast(final Context context, final String showMsg) {
        HandlerProvider.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, showMsg, Toast.LENGTH_SHORT);
                //设置显示位置
                toast.setGravity(Gravity.CENTER, 0, 0);
                ShadowToast.show(toast);
            }
        });
    }

    /**
     * Only text that SchemeManager reports as unhandled reaches React Native, and the scheme
     * dispatch in handle runs only after that side invokes the callback.
     */
    public static void handleQRCode(final String content, final Context context) {

        if (SchemeManager.inst().sendScheme(content, null, 1)) {
            Log.i(TAG, "scheme拦截");
            return;
        }

        // 如果scheme的跳转sdk没有注册，则交给rn处理
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("content", content);
        // When the main project's React context is null, the user gets a restart toast and nothing
        // else happens.
        ReactContext reactContext = ReactHostManager.getInstance().getReactInstanceManager(RnxInitHelper.mainProjectId).getCurrentReactContext();
        if (reactContext == null) {
            showCenterToast(context, "客户端异常，请重启葫芦器");
            return;
        }
        RNXReceiveMessageModule module = reactContext.getNativeModule(RNXReceiveMessageModule.class);
        // The callback ignores its arguments and posts handle to the main thread, because handle
        // shows toasts and starts activities.
        module.sendMessage(new Callback() {
            @Override
            public void invoke(Object... args) {
                HandlerProvider.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        handle(content, context);
                    }
                });
            }
        }, writableMap, "TALK_HOME_SCAN");

    }

    public static void handle(final String content, final Context context) {
        Uri uri = Uri.parse(content);
        String scheme = uri.getScheme();
        LogUtil.d(TAG, "--QR Uri--" + uri);
        if (scheme != null) {
            if (scheme.equals("btalk") || scheme.equals("qtalk")) {
                if ("user".equals(uri.getHost())) {
                    NativeToRNTool.callRNPersonalInfo(uri.getQueryParameter("id"));
                } else if ("group".equals(uri.getHost())) {
                    NativeToRNTool.callJoinGroup(uri.getQueryParameter("id"));
                }
            } else if (scheme.equals("http") || scheme.equals("https")) {
                // 解析r字段并打开对应地址
                if (DOWNLOAD_HOST.equals(uri.getHost())) {
                    dealDownloadUri(splitParams(uri), context);
                } else {
                    // 如果有处理的sdk走sdk
                    if (SchemeManager.inst().sendScheme(uri.toString(), null, 1)) {
                        return;
                    }
                    // 没有走webview
                    SchemeUtil.openWebView(uri.toString(), true);
                }
            }
        } else {
            Utils.dropIntoClipboard(content, context);
            ShadowToast.show(Toast.makeText(context, context.getString(R.string.atom_ui_drop_into_clip), Toast.LENGTH_LONG));
        }
    }

    /**
     * An absent r and an r with no text both end in the toast.
     */
    public static void dealDownloadUri(Map<String, String> params, Context context) {
        if (params.containsKey(DOWNLOAD_R_KEY) && !TextUtils.isEmpty(params.get(DOWNLOAD_R_KEY))) {
            String redirectUrl = params.get(DOWNLOAD_R_KEY);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl));
            // With the browsable category and the component and selector cleared, the target is
            // chosen only by matching the view action against the r URI.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            context.startActivity(intent);
        } else {
            showCenterToast(context, "二维码缺少参数r");
        }
    }


    /**
     * A null URI gives an empty map. Uri.getQueryParameter returns the first decoded value, so a
     * repeated name keeps only its first value.
     */
    public static HashMap<String, String> splitParams(Uri u) {
        if (u != null) {
            Set<String> names = getQueryParameterNames(u);
            HashMap<String, String> parmMap = new HashMap<>(names.size());
            for (String name : names) {
                String value = u.getQueryParameter(name);
                parmMap.put(name, value);
            }
            return parmMap;
        }
        return new HashMap<>();
    }

    /**
     * Collects each decoded name once, in first-seen order, in a read-only set. An opaque URI
     * throws, and a URI with no query gives an empty set.
     */
    public static Set<String> getQueryParameterNames(Uri uri) {
        if (uri.isOpaque()) {
            throw new UnsupportedOperationException("This isn't a hierarchical URI.");
        } else {
            String query = uri.getEncodedQuery();
            if (query == null) {
                return Collections.emptySet();
            } else {
                Set<String> names = new LinkedHashSet();
                int start = 0;
                do {
                    // A segment ends at the next char code 38 or at the query end, and start moves
                    // one past it. A trailing separator therefore ends the loop without adding a
                    // name, while a leading one adds an empty name.
                    int next = query.indexOf(38, start);
                    int end = next == -1 ? query.length() : next;

                    int separator;
                    // The name stops at the first char code 61 in the segment, or takes the whole
                    // segment when there is none. For example, with code 61 at index 3, the name
                    // is indices 0 to 2.
                    for (separator = start; separator < end; ++separator) {
                        char c = query.charAt(separator);
                        if (c == 61) {
                            break;
                        }
                    }

                    String name = query.substring(start, separator);
                    names.add(Uri.decode(name));
                    start = end + 1;
                } while (start < query.length());

                return Collections.unmodifiableSet(names);
            }
        }
    }

}
