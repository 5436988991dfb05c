/*
 * Hosts a BridgeWebView and registers named JavaScript bridge handlers that let a page open and
 * close pages with data, show dialogs and pickers, set header buttons, read Wi-Fi and location,
 * and take, scale and upload images. Handlers that answer later park their CallBackFunction: child
 * pages under a generated callback key and under their request code, image capture under one fixed
 * key, broadcast listeners under their key, and the back and menu listeners in single fields.
 * onActivityResult takes most parked callbacks out again and answers them, choosing the path by
 * request code and result code. initView finds the header views before calling registerHandlers,
 * which needs webViewContainer.
 */
package com.jallerex.attendance.sdk.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.UriUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.jallerex.attendance.sdk.R;
import com.jallerex.attendance.sdk.WQJSCallBack;
import com.jallerex.attendance.sdk.WoquSdk;
import com.jallerex.attendance.sdk.api.RemoteApiClient;
import com.jallerex.attendance.sdk.bean.WebviewButton;
import com.jallerex.attendance.sdk.jsbridge.BridgeHandler;
import com.jallerex.attendance.sdk.jsbridge.BridgeWebView;
import com.jallerex.attendance.sdk.jsbridge.CallBackFunction;
import com.jallerex.attendance.sdk.jsbridge.JsParams;
import com.jallerex.attendance.sdk.jsbridge.JsonResult;
import com.jallerex.attendance.sdk.utils.GPSUtils;
import com.jallerex.attendance.sdk.utils.ImageUtils;
import com.jallerex.attendance.sdk.utils.Installation;
import com.jallerex.attendance.sdk.utils.WifiUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import permissions.OnPermission;
import permissions.Permission;
import permissions.XXPermissions;

/**
 * Implements PopupMenu.OnMenuItemClickListener so showPopup can pass this activity as the
 * listener; each popup item carries its WebviewButton on a placeholder action view, and
 * onMenuItemClick hands that view back to doClickOptionBtn, so sub-menu entries follow the same
 * click rules as header buttons.
 */
public class BaseWebViewActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener {
    /**
     * 默认处理回调JS RegisterHandler时的KEY名称，非跳转处理打开的页面返回数据回调使用
     */
    public static final String CALL_BACK_KEY = "callBackKey";
    /**
     * 页面打开时设置的回调数据KEY值
     */
    public static final String URL_KEY = "url";
    /**
     * These names serve two roles: openPageWithData reads them as JS parameter names and also
     * writes them as Intent extras for the opened WebViewActivity; toWebView uses URL_KEY and
     * TITLE_KEY the same way.
     */
    public static final String TITLE_KEY = "title";
    public static final String SCREEN_ORIENTATION_KEY = "screenOrientation";
    /**
     * Fallback pixel size for the scaled side in uploadImage when the page passes no size or a
     * size of zero or less; only an image larger than this on the chosen side is shrunk.
     */
    public static final int DEFAULT_SCALE_VALUE = 2000;
    /**
     * The only framingMode for which uploadImage applies size scaling; idcard and bankcard images
     * keep their decoded size.
     */
    private static final String DEFAULT_FRAMING_MODE = "normal";
    /**
     * Fixed key under which takeImage parks its callback in callBackFunctionHandlerMap; because
     * the key never changes, a second takeImage before the first result arrives replaces the
     * earlier callback.
     */
    private static final String UPLOAD_IMAGE_CALL_BACK_FUNC_KEY = "uploadImage";
    /**
     * The wifi handler compares the reported BSSID with this value and answers a match with its
     * own failure message, separate from the blank-BSSID case.
     */
    private static final String EMPTY_BSSID = "00:00:00:00:00:00";
    /**
     * 相机图片保存文件夹
     */
    public static final File PUBLIC_DIRECTORY = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    /**
     * 相机拍照时图片的输出路径
     */
    private static final File IMAGE_OUTPUT_FILE = new File(PUBLIC_DIRECTORY, "image_output.jpg");
    /**
     * 需要上传的图片存放文件
     */
    private static final File UPLOAD_IMAGE_FILE = new File(PUBLIC_DIRECTORY, "upload_image.jpg");
    /**
     * JPEG quality used by uploadImage unless the page passes a quality value in (0, 1].
     */
    private static final int COMPRESS_QUALITY = 80;
    /**
     * 相机拍照请求码
     */
    private static final int CAMERA_IMAGE_REQUEST_CODE = 601;
    /**
     * Request code for CameraActivity, used only for the idcard and bankcard framing modes; its
     * result carries a content Uri under the data extra.
     */
    private static final int CAMERA_CROP_IMAGE_REQUEST_CODE = 603;
    /**
     * Request code for the gallery pick started by doTake; onActivityResult loads the returned Uri
     * as a Bitmap and passes it to uploadImage.
     */
    public static final int PICK_IMAGE_REQUEST_CODE = 600;

    /**
     * Found in initView and torn down in onDestroy; every bridge handler below is registered on
     * this view.
     */
    protected BridgeWebView webViewContainer;
    protected ProgressBar progressBar;
    /**
     * headers
     */
    protected View leftBtn;
    /**
     * May be null if the layout lacks header_title; headerInit and setHeaderTitle both check
     * before use.
     */
    private TextView headerTitleTextView;

    /**
     * These four views show the first two buttons sent by setOptionButtons: index 0 goes to the
     * option icon and text, index 1 to the menu icon and text, and setMenuOptionBtn makes at most
     * one view of each pair visible.
     */
    protected ImageView rightOptionIcon;
    protected TextView rightOptionTextView;
    protected ImageView rightMenuIcon;
    protected TextView rightMenuTextView;
    /**
     * Callback from the latest setOptionButtons call; header buttons whose actionType is callback
     * send their key through it, and it may be answered many times.
     */
    protected CallBackFunction menuCallbackFunction = null;
    /**
     * Keyed by the startActivityForResult request code; it is read only on RESULT_CANCELED, where
     * getRequestCallBackFunction removes the entry and the page gets a cancel result.
     */
    private Map<Integer, CallBackFunction> requestCallBackFunctionHandlerMap = new ConcurrentHashMap<>();
    /**
     * Holds callbacks under generated keys from bindCallbackFunction and under the fixed upload
     * key; reads through getCallBackFunction remove the entry by default, so each entry is
     * answered from here at most once.
     */
    private Map<String, CallBackFunction> callBackFunctionHandlerMap = new ConcurrentHashMap<>();
    /**
     * Listeners from onBroadcast, one per key; registering the same key again replaces the earlier
     * listener, and the entries stay so they can be answered on every matching delivery.
     */
    private Map<String, CallBackFunction> callBackFunctionMap = new HashMap<>();
    /**
     * WEBVIEW 部分
     */
    public ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * File chooser callbacks for the WebView, one for Uri[] and one for a single Uri; chooseAbove,
     * chooseBelow and clearUploadMessage each deliver a value and then set the field to null.
     */
    public ValueCallback<Uri> mUploadCallbackBelow;
    protected String acceptType;
    /**
     * Used as the chosen file when the chooser result has no Intent, and as the data of the media
     * scan broadcast in updatePhotos.
     */
    public Uri imageUri;
    /**
     * Request code for the Uri[] file chooser; on RESULT_OK it is routed to chooseAbove and on
     * RESULT_CANCELED to clearUploadMessage.
     */
    public static final int PICK_IMAGE_REQUEST_CODE_NEW = 99;
    /**
     * Parameters of the latest image request; uploadImage reads framingMode, isOriginal, quality,
     * url, mode, size and extParams from it, so it is set before each capture or pick activity
     * starts.
     */
    private JsParams lastJsParams;
    /**
     * Set by the onSegmentChanged handler; this class only stores it.
     */
    protected CallBackFunction onSegmentChangedCallBackFunction = null;
    private LocationManager locationManager;
    private WifiManager wifiManager;
    /**
     * backCallbackFunction and watchBack are set together by captureBackAction; onBackPressed uses
     * the pair to notify the page and decide whether the activity actually goes back.
     */
    private CallBackFunction backCallbackFunction;
    public static final int WEBVIEW_REQUEST_CODE = 1000;
    private boolean watchBack = false;
    /**
     * Counter for generateCallbackKey, starting at 1 and rising by one for each bound callback,
     * which keeps keys distinct within this activity.
     */
    private long uniqueId = 1;
    private Criteria criteria;

    /**
     * The layout must provide every view id looked up in initView.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.woqu_activity_web_view;
    }

    /**
     * Finds the views, routes all header clicks through one listener, applies the header title,
     * and only then registers the bridge handlers on the WebView found first.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        webViewContainer = findViewById(R.id.web_view_container);
        progressBar = findViewById(R.id.progress_bar);
        leftBtn = findViewById(R.id.left_btn);
        headerTitleTextView = findViewById(R.id.header_title);

        rightOptionIcon = findViewById(R.id.right_option_icon);
        rightOptionTextView = findViewById(R.id.right_option_text);
        rightMenuIcon = findViewById(R.id.right_menu_icon);
        rightMenuTextView = findViewById(R.id.right_menu_text);
        // One listener serves all five header views and dispatches on the clicked view's id, so
        // the same object is set on each of them.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.left_btn) {
                    onHeaderLeftBtnClick(v);
                } else if (id == R.id.right_option_icon || id == R.id.right_option_text || id == R.id.right_menu_icon || id == R.id.right_menu_text) {
                    // All four right-side views go to doClickOptionBtn, which acts on the
                    // WebviewButton tag set by setMenuOptionBtn; a view that was never tagged does
                    // nothing.
                    doClickOptionBtn(v);
                }
            }
        };
        leftBtn.setOnClickListener(onClickListener);
        rightOptionIcon.setOnClickListener(onClickListener);
        rightMenuIcon.setOnClickListener(onClickListener);
        rightOptionTextView.setOnClickListener(onClickListener);
        rightMenuTextView.setOnClickListener(onClickListener);

        // headerInit applies getHeaderTitle only when it returns a positive resource id, so the
        // layout's own text stays otherwise.
        headerInit();
        registerHandlers(webViewContainer);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Chains registerHandler calls so each JS handler name maps to one BridgeHandler; any name not
     * registered here reaches the default handler at the end. Some handlers answer at once, some
     * later from a dialog or activity result, and some, such as setPageKey, setTitle or the
     * closing handlers, never answer.
     */
    public void registerHandlers(final BridgeWebView webViewContainer) {
        // Keeps the activity reachable inside the anonymous handlers, where this refers to the
        // handler object.
        final BaseWebViewActivity self = this;
        webViewContainer.registerHandler("getPageData", new BridgeHandler() {
            @Override
            public void handler(JsParams params, CallBackFunction wqJSCallBackFunction) {
                // Returns the page_data extra this activity was opened with; openPageWithData sets
                // it only for Serializable data, so otherwise the page gets success with null
                // data.
                wqJSCallBackFunction.onCallBack(JsonResult.success(getIntent().getSerializableExtra("page_data")));
            }
        }).registerHandler("openPageWithData", new BridgeHandler() {
            @Override
            public void handler(JsParams params, CallBackFunction wqJSCallBackFunction) {
                String path = params.getString(URL_KEY);
                String title = params.getString(TITLE_KEY);
                Object data = params.get("data");
                String screenOrientationKey = params.getString(SCREEN_ORIENTATION_KEY);
                // Only the exact string landscape gives landscape; any other value, including a
                // missing one, gives portrait.
                int screenOrientation = TextUtils.equals(screenOrientationKey, "landscape") ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                Intent intent = new Intent(self, WebViewActivity.class);
                intent.putExtra(SCREEN_ORIENTATION_KEY, screenOrientation);
                intent.putExtra(URL_KEY, path);
                if (!TextUtils.isEmpty(title)) {
                    intent.putExtra(TITLE_KEY, title);
                }
                // The instanceof check also excludes null; data that is not Serializable is
                // dropped rather than passed to the child.
                if (data != null && data instanceof Serializable) {
                    intent.putExtra("page_data", (Serializable) data);
                }
                // The callback is stored under a generated key written into the Intent and under
                // WEBVIEW_REQUEST_CODE. The child's closePageWithData or setBackDataForOpener
                // returns its own launch Intent, key included, so onActivityResult finds the
                // callback on RESULT_OK; a cancel finds it by request code. Since the code is
                // fixed, a second open replaces the request-code entry.
                bindCallbackFunctionForResult(intent, WEBVIEW_REQUEST_CODE, wqJSCallBackFunction);
            }
        }).registerHandler("closePageWithData", new BridgeHandler() {
            @Override
            public void handler(JsParams params, CallBackFunction wqJSCallBackFunction) {
                Intent intent = getIntent();
                Map<String, Object> createKeyParamMap = params.getParams();
                // Reuses the launch Intent as the result so its CALL_BACK_KEY goes back to the
                // opener; the params are copied into a HashMap only when they are not one already,
                // because the extra must be Serializable. The activity then finishes without
                // answering this handler's callback.
                intent.putExtra("result_data", (createKeyParamMap instanceof HashMap) ? (HashMap<String, Object>) createKeyParamMap : new HashMap<>(createKeyParamMap));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }).registerHandler("setBackDataForOpener", new BridgeHandler() {
            @Override
            public void handler(JsParams params, CallBackFunction wqJSCallBackFunction) {
                // Same steps as closePageWithData: the page's params become result_data on the
                // launch Intent, RESULT_OK is set, and the page finishes.
                Map<String, Object> backResultDataMap = params.getParams();
                HashMap<String, Object> backResultData = (backResultDataMap instanceof HashMap) ? (HashMap<String, Object>) backResultDataMap : new HashMap<>(backResultDataMap);
                Intent intent = getIntent();
                intent.putExtra("result_data", backResultData);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }).registerHandler("closeTo", new BridgeHandler() {
            @Override
            public void handler(JsParams params, CallBackFunction wqJSCallBackFunction) {
                String closeFlag = params.getString("pageKey");
                // closeSelf defaults to true, closeTarget and global to false;
                // WoquSdk.closeActivityToFlag does the closing, and its boolean result is what the
                // page receives.
                Boolean closeSelf = params.getBoolean("closeSelf", true);
                Boolean closeTarget = params.getBoolean("closeTarget", false);
                Boolean global = params.getBoolean("global", false);
                // A missing or empty pageKey fails before anything is closed.
                if (TextUtils.isEmpty(closeFlag)) {
                    wqJSCallBackFunction.onCallBack(JsonResult.failed(getString(R.string.error_parameter)));
                    return;
                }
                boolean result = WoquSdk.closeActivityToFlag(closeFlag, closeSelf, closeTarget, global);
                wqJSCallBackFunction.onCallBack(JsonResult.success(result));
            }
        }).registerHandler("setPageKey", new BridgeHandler() {
            @Override
            public void handler(JsParams params, CallBackFunction wqJSCallBackFunction) {
                String flag = params.getString("pageKey");
                // An empty key is ignored; the page gets no answer in either case.
                if (!TextUtils.isEmpty(flag)) {
                    setFlag(flag);
                }
            }
        }).registerHandler("openScrollViewContainer", new BridgeHandler() {
            @Override
            public void handler(JsParams params, CallBackFunction wqJSCallBackFunction) {
                Object pageListSegments = params.get("segments");
                String action = params.getString("action");
                int actived = params.getInteger("actived");
                String url = params.getString("url");
                Boolean initback = params.getBoolean("initback");
                Gson gson = new Gson();
                if (TextUtils.isEmpty(action)) {
                    wqJSCallBackFunction.onCallBack(JsonResult.failed(getString(R.string.error_parameter)));
                } else {
                    // initback defaults to true when the page leaves it out.
                    if (initback == null) {
                        initback = true;
                    }
                    // Round-trips segments through Gson JSON to turn whatever the bridge parsed
                    // into a list of maps; Gson builds an ArrayList for a List type, which is what
                    // the Serializable cast below puts into the bundle.
                    final List<Map<String, Object>> webViewPageDataList = gson.fromJson(gson.toJson(pageListSegments),
                            new TypeToken<List<Map<String, Object>>>() {
                            }.getType());
                    final Intent intent = new Intent(BaseWebViewActivity.this, WebViewPagerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("WebViewPageData", (Serializable) webViewPageDataList);
                    bundle.putInt("actived", actived);
                    bundle.putString("action", action);
                    bundle.putBoolean("initback", initback);
                    // url is added only when action is callback; webview and any other action
                    // start WebViewPagerActivity without it.
                    if (!"webview".equals(action)) {
                        if ("callback".equals(action)) {
                            bundle.putString("url", url);
                        }
                    }
                    intent.putExtras(bundle);
                    // Started without a request code, so no result comes back to this page, and
                    // the callback is answered only on a missing action.
                    startActivity(intent);
                }
            }
        }).registerHandler("onSegmentChanged", new BridgeHandler() {
            @Override
            public void handler(JsParams params, CallBackFunction wqJSCallBackFunction) {
                // Only the latest listener is kept; a new registration replaces the old one.
                onSegmentChangedCallBackFunction = wqJSCallBackFunction;
            }
        }).registerHandler("onBroadcast", new BridgeHandler() {
            @Override
            public void handler(JsParams params, CallBackFunction wqJSCallBackFunction) {
                String key = params.getString("key");
                if (TextUtils.isEmpty(key)) {
                    wqJSCallBackFunction.onCallBack(JsonResult.failed(getString(R.string.error_parameter)));
                } else {
                    // The listener stays registered and can be answered once per matching
                    // broadcast through onSetBackDataForOpenerReceive; no immediate answer is
                    // sent.
                    callBackFunctionMap.put(key, wqJSCallBackFunction);
                }
            }
        }).registerHandler("broadcast", new BridgeHandler() {
            @Override
            public void handler(JsParams params, CallBackFunction wqJSCallBackFunction) {
                String key = params.getString("key");
                if (TextUtils.isEmpty(key)) {
                    wqJSCallBackFunction.onCallBack(JsonResult.failed(getString(R.string.error_parameter)));
                } else {
                    Object data = params.get("data");
                    Gson gson = new Gson();
                    // data is reshaped into a HashMap through Gson so it can go into the Intent as
                    // a Serializable extra; a missing data gives null.
                    HashMap<String, Object> result = gson.fromJson(gson.toJson(data), new TypeToken<HashMap<String, Object>>() {
                    }.getType());
                    Intent intent = new Intent();
                    intent.putExtra("key", key);
                    intent.putExtra("result_data", result);
                    intent.setAction("com.jallerex.attendance.sdk.setBackDataForOpener");
                    // Sent with the setBackDataForOpener action and the key as an extra; the
                    // sender is answered with success once the broadcast has been handed off.
                    sendLocalBroadcast(intent);
                    wqJSCallBackFunction.onCallBack(JsonResult.success(null));
                }
            }
        }).registerHandler("setTitle", new BridgeHandler() {
            @Override
            public void handler(JsParams params, CallBackFunction wqJSCallBackFunction) {
                String title = params.getString(TITLE_KEY);
                // Empty titles leave the header as it is; others are trimmed before being shown.
                if (!TextUtils.isEmpty(title)) {
                    setHeaderTitle(title.trim());
                }
            }
        }).registerHandler("alert", new BridgeHandler() {
            @Override
            public void handler(JsParams params, final CallBackFunction wqJSCallBackFunction) {
                String title = params.getString("title");
                String message = params.getString("message");
                String buttonName = params.getString("buttonName");
                // Either title or message is enough; with both empty the call fails with a
                // parameter-type error.
                if (TextUtils.isEmpty(title) && TextUtils.isEmpty(message)) {
                    wqJSCallBackFunction.onCallBack(JsonResult.failed(getString(R.string.js_error_parameter_type)));
                } else {
                    if (TextUtils.isEmpty(buttonName)) {
                        buttonName = getString(R.string.js_default_alert_btn_text);
                    }
                    // The default button text is filled in first, then the name must be at most 5
                    // characters; a longer name fails and no dialog is shown.
                    if (buttonName.length() > 5) {
                        wqJSCallBackFunction.onCallBack(JsonResult.failed(getString(R.string.js_error_parameter_length)));
                    } else {
                        new AlertDialog.Builder(self)
                                .setTitle(title)
                                .setMessage(message)
                                .setPositiveButton(buttonName, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The page is answered only when the button is tapped;
                                        // dismissing the dialog another way sends nothing.
                                        wqJSCallBackFunction.onCallBack(JsonResult.success(null));
                                    }
                                }).show();
                    }
                }
            }
        }).registerHandler("confirm", new BridgeHandler() {
            @Override
            public void handler(JsParams params, final CallBackFunction wqJSCallBackFunction) {
                String title = params.getString("title");
                String message = params.getString("message");
                String confirmName = params.getString("confirmName");
                String cancelName = params.getString("cancelName");
                if (TextUtils.isEmpty(title) && TextUtils.isEmpty(message)) {
                    wqJSCallBackFunction.onCallBack(JsonResult.failed(getString(R.string.js_error_parameter_type)));
                } else {
                    if (TextUtils.isEmpty(confirmName)) {
                        confirmName = getString(R.string.btn_ok_text);
                    }
                    if (TextUtils.isEmpty(cancelName)) {
                        cancelName = getString(R.string.btn_cancel_text);
                    }
                    // Each label is limited to 10 characters, checked after defaults are filled
                    // in; too long a label fails before any dialog appears.
                    if (cancelName.length() > 10 || confirmName.length() > 10) {
                        wqJSCallBackFunction.onCallBack(JsonResult.failed(getString(R.string.js_error_parameter_length)));
                    } else {
                        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                JsonResult result = null;
                                // Positive answers success and negative answers cancel; dismissing
                                // the dialog by other means sends nothing because which matches
                                // neither case.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        result = JsonResult.success(null);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        result = JsonResult.cancel(null);
                                        break;
                                }
                                if (result != null) {
                                    wqJSCallBackFunction.onCallBack(result);
                                }
                            }
                        };
                        new AlertDialog.Builder(self)
                                .setTitle(title)
                                .setMessage(message)
                                .setPositiveButton(confirmName, onClickListener)
                                .setNegativeButton(cancelName, onClickListener)
                                .show();
                    }
                }
            }
        }).registerHandler("toast", new BridgeHandler() {
            @Override
            public void handler(JsParams params, CallBackFunction wqJSCallBackFunction) {
                String message = params.getString("message");
                // Only a null message fails; an empty string is still shown, and a shown toast
                // sends no answer.
                if (message == null) {
                    wqJSCallBackFunction.onCallBack(JsonResult.failed(getString(R.string.error_parameter)));
                    return;
                }
                showToast(message);
            }
        }).registerHandler("datepicker", new BridgeHandler() {
            @Override
            public void handler(JsParams params, final CallBackFunction wqJSCallBackFunction) {
                // init is epoch milliseconds; null or a value of zero or less keeps the current
                // date.
                Long time = params.getLong("init");
                final String format = params.getString("format", "yyyy-MM-dd");
                Calendar calendar = Calendar.getInstance();
                if (time != null && time > 0) {
                    calendar.setTimeInMillis(time);
                }
                DatePickerDialog datePickerDialog = new DatePickerDialog(self, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar c = Calendar.getInstance();
                        // DatePicker reports a zero-based month like Calendar, so the values pass
                        // straight through; hour, minute and second are set to zero on the chosen
                        // day.
                        c.set(year, month, dayOfMonth, 0, 0, 0);
                        long time = c.getTimeInMillis();
                        // The page gets both the string in the page's format, yyyy-MM-dd by
                        // default, and the raw milliseconds.
                        String result = format(time, format);
                        Map<String, Object> dataMap = new HashMap<>();
                        dataMap.put("result", result);
                        dataMap.put("time", time);
                        wqJSCallBackFunction.onCallBack(JsonResult.success(dataMap));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        }).registerHandler("timepicker", new BridgeHandler() {
            @Override
            public void handler(JsParams params, final CallBackFunction wqJSCallBackFunction) {
                Long time = params.getLong("init");
                final String format = params.getString("format", "HH:mm");
                Calendar calendar = Calendar.getInstance();
                // Without init the picker starts at 00:00 of today.
                if (time != null && time > 0) {
                    calendar.setTimeInMillis(time);
                } else {
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                }
                TimePickerDialog datePickerDialog = new TimePickerDialog(self, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // The picked hour and minute are applied to today's date, not to the date
                        // in init.
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        c.set(Calendar.MINUTE, minute);
                        c.set(Calendar.SECOND, 0);
                        long time = c.getTimeInMillis();
                        String result = format(time, format);
                        Map<String, Object> dataMap = new HashMap<>();
                        dataMap.put("result", result);
                        dataMap.put("time", time);
                        wqJSCallBackFunction.onCallBack(JsonResult.success(dataMap));
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                datePickerDialog.show();
            }
        }).registerHandler("datetimepicker", new BridgeHandler() {
            @Override
            public void handler(JsParams params, final CallBackFunction wqJSCallBackFunction) {
                Long time = params.getLong("init");
                final String format = params.getString("format", "yyyy-MM-dd HH:mm");
                Calendar calendar = Calendar.getInstance();
                if (time != null && time > 0) {
                    calendar.setTimeInMillis(time);
                } else {
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                }
                // The initial values are read before the dialogs open; the time dialog appears
                // only after a date is set and starts from initHour and initMinute.
                int initYear = calendar.get(Calendar.YEAR);
                int initMonth = calendar.get(Calendar.MONTH);
                int initDay = calendar.get(Calendar.DAY_OF_MONTH);
                int initHour = calendar.get(Calendar.HOUR_OF_DAY);
                int initMinute = calendar.get(Calendar.MINUTE);

                DatePickerDialog datePickerDialog = new DatePickerDialog(self, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // A new Calendar with the chosen date keeps the current time until the
                        // time dialog sets hour, minute and second; cancelling the time dialog
                        // sends nothing.
                        final Calendar calendar = Calendar.getInstance();
                        calendar.set(year, month, dayOfMonth);

                        TimePickerDialog timePickerDialog = new TimePickerDialog(self, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                calendar.set(Calendar.MINUTE, minute);
                                calendar.set(Calendar.SECOND, 0);

                                long time = calendar.getTimeInMillis();
                                String result = format(time, format);
                                Map<String, Object> dataMap = new HashMap<>();
                                dataMap.put("result", result);
                                dataMap.put("time", time);
                                wqJSCallBackFunction.onCallBack(JsonResult.success(dataMap));
                            }
                        }, initHour, initMinute, true);
                        timePickerDialog.show();
                    }
                }, initYear, initMonth, initDay);
                datePickerDialog.show();
            }
        }).registerHandler("dropdownMenu", new BridgeHandler() {
            @Override
            public void handler(JsParams params, final CallBackFunction wqJSCallBackFunction) {
                String title = params.getString("title");
                Object defaultValue = params.get("defaultValue");
                Object pageListSegments = params.get("items");
                Gson gson = new Gson();
                List<Map<String, Object>> itemList = null;
                // A Gson failure is swallowed, so a malformed list ends in the same parameter
                // error as a missing one.
                try {
                    itemList = gson.fromJson(gson.toJson(pageListSegments),
                            new TypeToken<List<Map<String, Object>>>() {
                            }.getType());
                } catch (Exception e) {
                }
                if (itemList == null || itemList.isEmpty()) {
                    wqJSCallBackFunction.onCallBack(JsonResult.failed(getString(R.string.error_parameter)));
                } else {
                    final List<String> menuList = new ArrayList<>();
                    final List<Map<String, Object>> filterItemList = new ArrayList<>();
                    final List<Object> values = new ArrayList<>();
                    for (Map<String, Object> item : itemList) {
                        // Items need a String name and a non-null value; others are skipped, and
                        // menuList, values and filterItemList stay index-aligned. Example: items A
                        // with value 1, B without value, C with value 3 give the menu A, C and
                        // values 1, 3.
                        if (item == null || !(item.get("name") instanceof String)) {
                            continue;
                        }
                        Object value = item.get("value");
                        if (value == null) {
                            continue;
                        }
                        menuList.add((String) item.get("name"));
                        values.add(value);
                        filterItemList.add(item);
                    }
                    // defaultValue is matched with equals against the values as Gson produced
                    // them; a missing or unmatched default selects the first entry.
                    int initChoiceItem = -1;
                    if (defaultValue != null) {
                        initChoiceItem = values.indexOf(defaultValue);
                    }
                    if (initChoiceItem < 0) {
                        initChoiceItem = 0;
                    }
                    // A one-element array lets the single-choice listener change the selection
                    // from inside the anonymous class; the positive button reads it.
                    final int[] choiceItem = new int[]{initChoiceItem};
                    new AlertDialog.Builder(self)
                            .setTitle(title)
                            .setSingleChoiceItems(menuList.toArray(new String[menuList.size()]), initChoiceItem, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    choiceItem[0] = which;
                                }
                            })
                            .setPositiveButton(getString(R.string.btn_ok_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The whole filtered item map is returned; the negative button
                                    // only dismisses and sends nothing.
                                    wqJSCallBackFunction.onCallBack(JsonResult.success(filterItemList.get(choiceItem[0])));
                                }
                            })
                            .setNegativeButton(getString(R.string.btn_cancel_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();


                }
            }
        }).registerHandler("actionsheet", new BridgeHandler() {
            @Override
            public void handler(JsParams params, final CallBackFunction wqJSCallBackFunction) {
                String title = params.getString("title");
                Object pageListSegments = params.get("items");
                Gson gson = new Gson();
                List<Map<String, Object>> itemList = null;
                try {
                    itemList = gson.fromJson(gson.toJson(pageListSegments),
                            new TypeToken<List<Map<String, Object>>>() {
                            }.getType());
                } catch (Exception e) {
                }
                if (itemList == null || itemList.isEmpty()) {
                    wqJSCallBackFunction.onCallBack(JsonResult.failed(getString(R.string.error_parameter)));
                } else {
                    final List<String> menuList = new ArrayList<>();
                    final List<Map<String, Object>> filterItemList = new ArrayList<>();
                    for (Map<String, Object> item : itemList) {
                        // Unlike dropdownMenu, an item here needs only a String name; tapping one
                        // returns its whole map, and closing without a choice sends nothing.
                        if (item == null || !(item.get("name") instanceof String)) {
                            continue;
                        }
                        menuList.add((String) item.get("name"));
                        filterItemList.add(item);
                    }
                    new AlertDialog.Builder(self)
                            .setTitle(title)
                            .setItems(menuList.toArray(new String[menuList.size()]), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    wqJSCallBackFunction.onCallBack(JsonResult.success(filterItemList.get(which)));
                                }
                            }).show();
                }
            }
        }).registerHandler("setOptionButtons", new BridgeHandler() {
            @Override
            public void handler(JsParams params, CallBackFunction wqJSCallBackFunction) {
                // Stored before parsing, so any call replaces the previous menu callback, even one
                // whose btns is missing.
                menuCallbackFunction = wqJSCallBackFunction;
                Object pageListSegments = params.get("btns");
                Gson gson = new Gson();
                List<WebviewButton> btns = gson.fromJson(gson.toJson(pageListSegments),
                        new TypeToken<List<WebviewButton>>() {
                        }.getType());
                // A missing btns ends here with all header buttons unchanged; a list, even an
                // empty one, first hides all four views and then shows at most the first two
                // buttons.
                if (btns == null) {
                    return;
                }
                int btnSize = btns.size();
                if (rightOptionIcon != null && rightOptionTextView != null && rightMenuIcon != null && rightMenuTextView != null) {
                    rightOptionIcon.setVisibility(View.GONE);
                    rightOptionTextView.setVisibility(View.GONE);
                    rightMenuIcon.setVisibility(View.GONE);
                    rightMenuTextView.setVisibility(View.GONE);
                    if (btnSize > 0) {
                        WebviewButton webviewButton = btns.get(0);
                        setMenuOptionBtn(webviewButton, rightOptionIcon, rightOptionTextView);
                    }
                    if (btnSize > 1) {
                        WebviewButton webviewButton = btns.get(1);
                        setMenuOptionBtn(webviewButton, rightMenuIcon, rightMenuTextView);
                    }
                }
            }
        }).registerHandler("wifi", new BridgeHandler() {
            @Override
            public void handler(JsParams params, final CallBackFunction wifiCallBackFunction) {
                // Location permission is requested before reading Wi-Fi data; everything below
                // runs in the granted callback.
                XXPermissions.with(BaseWebViewActivity.this)
                        .constantRequest()
                        .permission(Permission.Group.LOCATION)
                        .request(new OnPermission() {

                            @Override
                            public void hasPermission(List<String> granted, boolean all) {
                                // On Android 8.0 and later location services must also be on;
                                // otherwise a dialog offers the settings screen and the page gets
                                // no answer.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (!GPSUtils.isOpen(BaseWebViewActivity.this)) {
                                        AlertDialog alertDialog = new AlertDialog.Builder(BaseWebViewActivity.this).setTitle(R.string.app_android_locationTip).setMessage(R.string.app_android_plsOpenLocationService).setPositiveButton(R.string.app_com_confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                GPSUtils.openGPSSetting(BaseWebViewActivity.this);
                                                dialog.dismiss();
                                            }
                                        }).setNegativeButton(R.string.app_com_cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).create();
                                        alertDialog.show();
                                        return;
                                    }
                                }

                                // The WifiManager is fetched on first use and kept in the field.
                                if (wifiManager == null) {
                                    wifiManager = getWifiManager();
                                }

                                if (!wifiManager.isWifiEnabled()) {
                                    wifiCallBackFunction.onCallBack(JsonResult.failed(getString(R.string.error_wifi_connect_not_open)));
                                    return;
                                }
                                String bssid = wifiManager.getConnectionInfo().getBSSID();
                                String ssid = WifiUtils.getSSID(getApplicationContext());
                                // A blank BSSID or SSID fails as not connected, a BSSID equal to
                                // EMPTY_BSSID gets its own failure, and only both present gives
                                // success with bssid and ssid.
                                if (StringUtils.isTrimEmpty(bssid) || StringUtils.isTrimEmpty(ssid)) {
                                    wifiCallBackFunction.onCallBack(JsonResult.failed(getString(R.string.error_connect_wifi)));
                                } else if (StringUtils.equals(EMPTY_BSSID, bssid)) {
                                    wifiCallBackFunction.onCallBack(JsonResult.failed(getString(R.string.tip_notfound_wifi_bssid)));
                                } else {
                                    Map<String, String> map = new HashMap<>();
                                    map.put("bssid", bssid);
                                    map.put("ssid", ssid);
                                    wifiCallBackFunction.onCallBack(JsonResult.success(map));
                                }
                            }

                            @Override
                            public void noPermission(List<String> denied, boolean quick) {
                                // On denial the user is sent to the permission settings with a
                                // toast, and the page gets no answer.
                                XXPermissions.gotoPermissionSettings(BaseWebViewActivity.this, true);
                                showToast(R.string.app_android_notLocationPermission);
                            }
                        });

            }
        }).registerHandler("currentLocation", new BridgeHandler() {
            @Override
            public void handler(JsParams params, final CallBackFunction locationWQJSCallBackFunction) {
                // Either fine or coarse location permission is enough; the fix itself comes from
                // WoquSdk.locationCallback, and without permission the page fails at once.
                if (PermissionChecker.checkSelfPermission(BaseWebViewActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(BaseWebViewActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    WoquSdk.locationCallback(new WQJSCallBack() {
                        @Override
                        public void evaluate(Map<String, Object> result) {
                            // A result code of 0 passes the data map through as success; any other
                            // code fails with the given message, or a fixed text when the message
                            // is null or empty.
                            int code = (Integer) result.get("result");
                            if (code == 0) {
                                Map<String, Object> data = (Map<String, Object>) result.get("data");
                                locationWQJSCallBackFunction.onCallBack(JsonResult.success(data));
                            } else {
                                String msg  = (String)(result.get("message"));
                                if( msg!= null && msg.length() > 0){
                                    locationWQJSCallBackFunction.onCallBack(JsonResult.failed(msg));
                                } else {
                                    locationWQJSCallBackFunction.onCallBack(JsonResult.failed("定位获取失败"));
                                }
                            }
                        }
                    });
                } else {
                    locationWQJSCallBackFunction.onCallBack(JsonResult.failed(getString(R.string.ERROR_LOCATION_MISSING_PERMISSIONS)));
                }
            }

        }).registerHandler("takeImage", new BridgeHandler() {
            @Override
            public void handler(final JsParams params, final CallBackFunction jsCallBackFunction) {
                // Stored under the fixed upload key before the source is checked, so uploadImage
                // and onActivityResult can answer it later.
                callBackFunctionHandlerMap.put(UPLOAD_IMAGE_CALL_BACK_FUNC_KEY, jsCallBackFunction);
                String source = params.getString("option");
                // option camera maps to source 1 and photo to 0; any other non-empty option fails
                // at once.
                if (!TextUtils.isEmpty(source)) {
                    if ("camera".equals(source)) {
                        doTake(params, 1);
                    } else if ("photo".equals(source)) {
                        doTake(params, 0);
                    } else {
                        jsCallBackFunction.onCallBack(JsonResult.failed(getString(R.string.error_parameter)));
                    }
                } else {
                    // With no option a chooser lists imageChoiceItems and passes the tapped row
                    // index as source: row 0 goes to the gallery and any other row to the camera.
                    new AlertDialog.Builder(self).setItems(getResources().getStringArray(R.array.imageChoiceItems), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int source) {
                            doTake(params, source);
                            dialog.dismiss();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the chooser answers cancel right away.
                            jsCallBackFunction.onCallBack(JsonResult.cancel((Object) null));
                        }
                    }).show();
                }
            }

            // Storage permission is checked before either source; without it the user gets a toast
            // and the settings screen, and the stored callback is not answered here.
            private void doTake(JsParams params, final int source) {
                if (!XXPermissions.isHasPermission(getApplicationContext(), Permission.Group.STORAGE)) {
                    showToast(R.string.app_android_plsOpenWRPermissions);
                    XXPermissions.gotoPermissionSettings(BaseWebViewActivity.this);
                    return;
                }
                if (source == 0) {
                    if (!XXPermissions.isHasPermission(getApplicationContext(), Permission.Group.STORAGE)) {
                        showToast(R.string.app_android_plsOpenWRPermissions);
                        XXPermissions.gotoPermissionSettings(BaseWebViewActivity.this);
                    } else {
                        // lastJsParams is set before starting the picker because uploadImage reads
                        // it when the result comes back.
                        lastJsParams = params;
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        Intent wrapperIntent = Intent.createChooser(intent, "");
                        lastJsParams = params;
                        BaseWebViewActivity.this.startActivityForResult(wrapperIntent, PICK_IMAGE_REQUEST_CODE);
                    }
                } else {
                    final String framingMode = params.getString("framingMode", "normal");
                    // idcard and bankcard open CameraActivity with the framing mode and the
                    // message as a hint; any other mode, normal included, uses the system capture
                    // intent writing to IMAGE_OUTPUT_FILE.
                    switch (framingMode) {
                        case "idcard":
                        case "bankcard":
                            XXPermissions.with(BaseWebViewActivity.this)
                                    .constantRequest()
                                    .permission(android.Manifest.permission.CAMERA)
                                    .request(new OnPermission() {

                                        @Override
                                        public void hasPermission(List<String> granted, boolean all) {
                                            Intent wqWebIntent = new Intent(self, CameraActivity.class);
                                            wqWebIntent.putExtra("FRAMING_MODE", framingMode);
                                            String textHint = params.getString("message");
                                            wqWebIntent.putExtra("RECTANG_TEXT_HINT", textHint);
                                            lastJsParams = params;
                                            BaseWebViewActivity.this.startActivityForResult(wqWebIntent, CAMERA_CROP_IMAGE_REQUEST_CODE);
                                        }

                                        @Override
                                        public void noPermission(List<String> denied, boolean quick) {
                                            BaseWebViewActivity.this.showToast(R.string.woqu_app_android_openCreamFail);
                                            XXPermissions.gotoPermissionSettings(BaseWebViewActivity.this);
                                        }
                                    });
                            break;
                        default:
                            XXPermissions.with(BaseWebViewActivity.this)
                                    .constantRequest()
                                    .permission(android.Manifest.permission.CAMERA)
                                    .request(new OnPermission() {

                                        @Override
                                        public void hasPermission(List<String> granted, boolean all) {
                                            lastJsParams = params;
                                            Log.d("TAG", "hasPermission: " + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N));
                                            // The capture intent writes to the Uri built from
                                            // IMAGE_OUTPUT_FILE; onActivityResult decodes that
                                            // same file afterwards.
                                            Intent intent = IntentUtils.getCaptureIntent(UriUtils.file2Uri(IMAGE_OUTPUT_FILE));
                                            BaseWebViewActivity.this.startActivityForResult(intent, CAMERA_IMAGE_REQUEST_CODE);
                                        }

                                        @Override
                                        public void noPermission(List<String> denied, boolean quick) {
                                            showToast("相机权限没有打开");
                                            XXPermissions.gotoPermissionSettings(BaseWebViewActivity.this);
                                        }
                                    });
                            break;
                    }

                }

            }
        }).registerHandler("browseImage", new BridgeHandler() {
            @Override
            public void handler(JsParams params, CallBackFunction jsCallBackFunction) {

                // Only a non-empty woquimage list opens the gallery, starting at index with a
                // default of 0; the page gets no answer either way.
                List<String> urlList = params.getStringArrayList("woquimage");
                if (urlList != null && urlList.size() > 0) {
                    int urlSize = urlList.size();
                    Intent intent = new Intent(self, ImageGalleryActivity.class);
                    intent.putExtra("images", urlList.toArray(new String[urlSize]));
                    intent.putExtra("index", params.getInteger("index", 0));
                    startActivity(intent);
                    overridePendingTransition(0, R.anim.woqu_fade_in);
                }
            }
        }).registerHandler("getMobileId", new BridgeHandler() {
            @Override
            public void handler(JsParams params, CallBackFunction jsCallBackFunction) {
                jsCallBackFunction.onCallBack(JsonResult.success(Installation.id()));
            }
        }).registerHandler("getUserAgentInfo", new BridgeHandler() {
            @Override
            public void handler(JsParams params, CallBackFunction jsCallBackFunction) {
                Map<String, Object> map = new HashMap<>();
                // All values are fixed except osVersion, which comes from Build.VERSION.RELEASE.
                map.put("appVersion", "1.0.0");
                map.put("os", "android");
                map.put("osVersion", Build.VERSION.RELEASE);
                jsCallBackFunction.onCallBack(JsonResult.success(map));
            }
        }).registerHandler("getNavigationInfo", new BridgeHandler() {
            @Override
            public void handler(JsParams params, CallBackFunction jsCallBackFunction) {
                Map<String, Object> map = new HashMap<>();
                map.put("barTintColor", "ffffff");
                map.put("singleButtonColor", "ffffff");
                jsCallBackFunction.onCallBack(JsonResult.success(map));
            }
        }).registerHandler("captureBackAction", new BridgeHandler() {
            @Override
            public void handler(JsParams params, CallBackFunction jsCallBackFunction) {
                System.out.println("backCallbackFunction acti");
                // intercept defaults to false; when true a back press only notifies the page, when
                // false it notifies the page and then goes back.
                watchBack = params.getBoolean("intercept", false);
                backCallbackFunction = jsCallBackFunction;
            }
        }).setDefaultHandler(new BridgeHandler() {
            @Override
            public void handler(JsParams params, CallBackFunction jsCallBackFunction) {
                // Any handler name not registered above lands here: the user sees a notice that
                // cannot be cancelled, and the page gets unSupport at once.
                new AlertDialog.Builder(self)
                        .setTitle("提示")
                        .setMessage(R.string.app_version_not_support)
                        .setPositiveButton(R.string.btn_ok_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .show();
                jsCallBackFunction.onCallBack(JsonResult.unSupport());
            }
        });
    }

    /**
     * 动态注册回调JS RegisterHandler 用于跳转页面回调数据处理
     *
     * @param intent
     * @param requestCode
     * @param callbackFunction
     */
    protected void bindCallbackFunctionForResult(Intent intent, int requestCode, CallBackFunction callbackFunction) {
        // The callback is stored under a generated key, read on RESULT_OK through the key the
        // child returns, and under the request code, read on RESULT_CANCELED; a second call with
        // the same request code replaces the earlier request-code entry.
        bindCallbackFunction(intent, callbackFunction);
        requestCallBackFunctionHandlerMap.put(requestCode, callbackFunction);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 绑定默认的页面处理回调JS RegisterHandler 用于跳转页面回调数据处理
     *
     * @param intent
     * @param callbackFunction
     */
    protected void bindCallbackFunction(Intent intent, CallBackFunction callbackFunction) {
        // The key goes both into the map and into the Intent, so whatever Intent comes back with
        // it can find this callback.
        String callBackKey = generateCallbackKey();
        callBackFunctionHandlerMap.put(callBackKey, callbackFunction);
        intent.putExtra(CALL_BACK_KEY, callBackKey);
    }

    /**
     * Reads and removes in one step, so one key answers at most once.
     */
    protected CallBackFunction getCallBackFunction(String callbackKey) {
        return getCallBackFunction(callbackKey, true);
    }

    protected CallBackFunction getCallBackFunction(String callbackKey, boolean isRemove) {
        // A null or empty key, such as a result Intent without CALL_BACK_KEY, gives null.
        if (TextUtils.isEmpty(callbackKey)) {
            return null;
        }
        CallBackFunction callBackFunction = callBackFunctionHandlerMap.get(callbackKey);
        // With isRemove false the entry stays for later reads.
        if (isRemove) {
            callBackFunctionHandlerMap.remove(callbackKey);
        }
        return callBackFunction;
    }

    /**
     * Always removes the entry; an unknown request code gives null.
     */
    protected CallBackFunction getRequestCallBackFunction(int requestCode) {
        CallBackFunction callBackFunction = requestCallBackFunctionHandlerMap.get(requestCode);
        requestCallBackFunctionHandlerMap.remove(requestCode);
        return callBackFunction;
    }

    private String generateCallbackKey() {
        // uniqueId rises after use, so the first key is cb_1_ followed by the current
        // milliseconds, the next cb_2_ and so on; the counter alone keeps keys apart.
        return "cb_" + (uniqueId++) + "_" + System.currentTimeMillis();
    }

    @Override
    protected boolean needRegisterSetBackDataForOpener() {
        return true;
    }


    /**
     * Subclasses return a string resource id; 0, the value here, leaves the layout's title.
     */
    protected int getHeaderTitle() {
        return 0;
    }

    /**
     * Ids of zero or less are ignored.
     */
    protected void setHeaderTitle(int resId) {
        if (resId > 0) {
            setHeaderTitle(getString(resId));
        }
    }

    protected void setHeaderTitle(String title) {
        if (headerTitleTextView != null) {
            headerTitleTextView.setText(title);
        }
    }

    private void headerInit() {
        if (headerTitleTextView != null) {
            int titleId = getHeaderTitle();
            if (titleId > 0) {
                headerTitleTextView.setText(titleId);
            }
        }
    }

    /**
     * Hides both views, then shows the icon if ImageUtils.getUrlWithHost gives a non-empty URL,
     * else the name text if present; both views get the button as tag so a click works on
     * whichever is visible.
     */
    private void setMenuOptionBtn(WebviewButton webviewButton, ImageView imgView, TextView textView) {
        String name = webviewButton.getName();
        String icon = webviewButton.getIcon();
        String iconUrl = ImageUtils.getUrlWithHost(icon);
        imgView.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(iconUrl)) {
            Picasso.with(this).load(iconUrl).into(imgView);
            imgView.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(name)) {
            textView.setText(name);
            textView.setVisibility(View.VISIBLE);
        }
        imgView.setTag(webviewButton);
        textView.setTag(webviewButton);
    }

    /**
     * A tagged button acts by actionType: callback sends its key to menuCallbackFunction and also
     * opens its sub-menu if it has one, refresh reloads the WebView, web_view opens a non-empty
     * url, and unknown types do nothing.
     */
    private void doClickOptionBtn(View view) {
        Object btnTag = view.getTag();
        if (btnTag == null) {
            return;
        }
        if (btnTag instanceof WebviewButton) {
            WebviewButton webviewButton = (WebviewButton) btnTag;
            String type = webviewButton.getActionType();
            String url = webviewButton.getUrl();
            if (!TextUtils.isEmpty(type)) {
                switch (type) {
                    case "callback":
                        if (menuCallbackFunction != null) {
                            List<WebviewButton> menus = webviewButton.getMenus();
                            if (menus != null && menus.size() > 0) {
                                showPopup(view, webviewButton);
                            }
                            menuCallbackFunction.onCallBack(JsonResult.success(webviewButton.getKey(), false));
                        }
                        break;
                    case "refresh":
                        webViewContainer.reload();
                        break;
                    case "web_view":
                        if (!TextUtils.isEmpty(url)) {
                            toWebView(url);

                        }
                }
            } else {
                // A button without an actionType is treated as a menu and opens its popup.
                showPopup(view, webviewButton);
            }
        }
    }

    /**
     * Each sub-button becomes a menu item whose placeholder action view holds the WebviewButton as
     * tag; onMenuItemClick reads it back, so sub-items follow doClickOptionBtn's rules, nested
     * menus included.
     */
    public void showPopup(View view, WebviewButton webviewButton) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.setOnMenuItemClickListener(this);
        List<WebviewButton> menus = webviewButton.getMenus();
        if (menus != null && menus.size() > 0) {
            for (WebviewButton btn : menus) {
                MenuItem menuItem = popup.getMenu().add(btn.getName());
                View actionView = new View(this);
                menuItem.setActionView(actionView);
                menuItem.getActionView().setTag(btn);
            }
        }
        popup.show();
    }

    /**
     * Opens through WoquSdk.open, while the two-argument overload below starts WebViewActivity
     * directly.
     */
    protected void toWebView(String url) {
        WoquSdk.open(this, url);
    }

    /**
     * Starts WebViewActivity with URL_KEY and, when the title is not null, TITLE_KEY; no result is
     * expected.
     */
    protected void toWebView(String url, String title) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra(URL_KEY, url);
        if (title != null) {
            intent.putExtra(TITLE_KEY, title);
        }
        startActivity(intent);
    }

    @Override
    public boolean onMenuItemClick(MenuItem mi) {
        // Returning true marks the click as handled.
        View view = mi.getActionView();
        doClickOptionBtn(view);
        return true;
    }

    /**
     * Routes the header back button through onBackPressed so captureBackAction also applies to it.
     */
    protected void onHeaderLeftBtnClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onSetBackDataForOpenerReceive(String key, Object backResultData) {
        super.onSetBackDataForOpenerReceive(key, backResultData);
        // The base class handles the data first; only keys registered by onBroadcast are answered,
        // and their listeners stay for later deliveries.
        if (callBackFunctionMap.containsKey(key)) {
            callBackFunctionMap.get(key).onCallBack(JsonResult.success(backResultData, false));
        }
    }

    @Override
    public void onBackPressed() {
        System.out.println("onBackPressed acti");
        // With a back listener the page is told on every press; the activity goes back only when
        // no listener is set or intercept is false. Example: after captureBackAction with
        // intercept true, back only sends success to the page.
        if (backCallbackFunction != null) {
            backCallbackFunction.onCallBack(JsonResult.success((Object) null));
        }
        if (backCallbackFunction == null) {
            super.onBackPressed();
        } else if (!watchBack) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops loading, detaches the WebView from its parent, and clears cache and history before
        // destroy, all before the base class's onDestroy.
        if (webViewContainer != null) {
            webViewContainer.stopLoading();
            webViewContainer.removeAllViews();
            ((ViewGroup) webViewContainer.getParent()).removeView(webViewContainer);
            webViewContainer.clearCache(true);
            webViewContainer.clearHistory();
            webViewContainer.destroy();
        }
        super.onDestroy();
    }

    /**
     * 简单的日期格式化方法
     *
     * @param timeInMillis
     * @param format
     * @return
     */
    private String format(long timeInMillis, String format) {
        // A new formatter is built for each call with the default locale and time zone; an invalid
        // pattern from the page throws IllegalArgumentException inside the picker listener.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        Date date = new Date(timeInMillis);
        return simpleDateFormat.format(date);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK and RESULT_CANCELED are handled; every result still reaches super at the
        // end.
        if (resultCode == RESULT_OK) {
            Serializable resultData = null;
            CallBackFunction callbackFunction = null;
            if (data != null) {
                // The key comes back in the result Intent, and the lookup removes that entry for
                // every request code, not only the child page code.
                String callbackKey = data.getStringExtra(CALL_BACK_KEY);
                callbackFunction = getCallBackFunction(callbackKey);
            }
            // inSampleSize 2 is used only for the camera file and decodes it at half width and
            // height, e.g. 4000x3000 becomes 2000x1500 before uploadImage scales further.
            BitmapFactory.Options option = new BitmapFactory.Options();
            // 图片大小压缩
            option.inSampleSize = 2;
            try {
                switch (requestCode) {
                    case WEBVIEW_REQUEST_CODE:
                        // result_data is taken only when a callback was found by key; it reaches
                        // the page below only if it is not null.
                        if (callbackFunction != null) {
                            resultData = data.getSerializableExtra("result_data");
                        }
                        break;
                    case CAMERA_IMAGE_REQUEST_CODE:
                        // If the file cannot be decoded, decodeFile returns null and uploadImage
                        // throws before its own try, so the catch below answers with the upload
                        // error.
                        Bitmap bitmapImage = BitmapFactory.decodeFile(IMAGE_OUTPUT_FILE.getPath(), option);
                        uploadImage(bitmapImage);
                        break;
                    case CAMERA_CROP_IMAGE_REQUEST_CODE:
                        if (data != null) {
                            Bundle extras = data.getExtras();
                            if (extras != null) {
                                // CameraActivity returns a content Uri under the data extra, which
                                // is loaded at full size without sampling.
                                Uri outputUri = extras.getParcelable("data");
                                if (outputUri != null) {
                                    Bitmap cameraBitmapImage = MediaStore.Images.Media.getBitmap(getContentResolver(), outputUri);
                                    uploadImage(cameraBitmapImage);
                                }
                            }
                        }
                        break;
                    case PICK_IMAGE_REQUEST_CODE:
                        if (data != null) {
                            Uri outputUri = data.getData();
                            // The gallery result is loaded at full size; uploadImage then scales
                            // it.
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), outputUri);
                            uploadImage(bitmap);
                        }
                        break;
                    case PICK_IMAGE_REQUEST_CODE_NEW:
                        Log.d("ContentValues", "onActivityResult: ");
                        chooseAbove(resultCode, data);
                        break;
                }
                // Only the WEBVIEW_REQUEST_CODE case sets resultData, so only child page results
                // are sent here.
                if (callbackFunction != null && resultData != null) {
                    callbackFunction.onCallBack(JsonResult.success(resultData));
                }
            } catch (Exception e) {
                // A failure while loading or uploading an image answers the stored upload callback
                // with an upload error; failures for other request codes send nothing.
                if (requestCode == CAMERA_IMAGE_REQUEST_CODE || requestCode == CAMERA_CROP_IMAGE_REQUEST_CODE || requestCode == PICK_IMAGE_REQUEST_CODE) {
                    CallBackFunction uploadCallBackFunction = getCallBackFunction(UPLOAD_IMAGE_CALL_BACK_FUNC_KEY);
                    if (uploadCallBackFunction != null) {
                        uploadCallBackFunction.onCallBack(JsonResult.failed(getString(R.string.error_upload_file_msg)));
                    }
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            // A cancelled file chooser gives null to whichever WebView chooser callback is pending
            // and clears it.
            if (requestCode == PICK_IMAGE_REQUEST_CODE_NEW) {
                clearUploadMessage();
            } else if (requestCode == CAMERA_IMAGE_REQUEST_CODE || requestCode == CAMERA_CROP_IMAGE_REQUEST_CODE || requestCode == PICK_IMAGE_REQUEST_CODE) {
                CallBackFunction uploadCallBackFunction = getCallBackFunction(UPLOAD_IMAGE_CALL_BACK_FUNC_KEY);
                if (uploadCallBackFunction != null) {
                    uploadCallBackFunction.onCallBack(JsonResult.cancel(getString(R.string.cancel_operating_text)));
                }
            }
            // Every cancelled request also checks the request-code map, so a cancelled child page
            // answers its openPageWithData call with cancel.
            CallBackFunction callbackFunction = getRequestCallBackFunction(requestCode);
            if (callbackFunction != null) {
                callbackFunction.onCallBack(JsonResult.cancel(getString(R.string.cancel_operating_text)));
            }
        }
        // super runs for every result, after this class has answered its callbacks.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * On success delivers the picked Uri, or imageUri when there is no Intent, to the single-Uri
     * callback; an Intent without a Uri, or a non-OK result, delivers null, and the field is
     * cleared afterwards.
     */
    private void chooseBelow(int resultCode, Intent data) {
        Log.e("FileChooser", "返回调用方法--chooseBelow");
        if (RESULT_OK == resultCode) {
            updatePhotos();
            if (data != null) {
                // 得到图片的全路径
                Uri uri = data.getData();
                if (uri != null) {
                    Log.e("FileChooser", "系统返回URI：" + uri.toString());
                    mUploadCallbackBelow.onReceiveValue(uri);
                } else {
                    mUploadCallbackBelow.onReceiveValue(null);
                }
            } else {
                Log.e("FileChooser", "自定义结果：" + imageUri.toString());
                mUploadCallbackBelow.onReceiveValue(imageUri);
            }
        } else {
            mUploadCallbackBelow.onReceiveValue(null);
        }
        mUploadCallbackBelow = null;
    }

    /**
     * 处理 Uri[] 形式的文件选择回调
     *
     * @param resultCode
     * @param data
     */
    private void chooseAbove(int resultCode, Intent data) {
        // A data Uri is delivered as a one-element array, a missing Intent gives imageUri, and an
        // Intent without a Uri or a non-OK result gives null; the field is cleared afterwards.
        if (RESULT_OK == resultCode) {
            updatePhotos();
            Uri result = null;
            if (data != null) {
                result = data.getData();
                if (result != null) {
                    Uri[] results = new Uri[]{result};
                    if (results != null) {
                        for (Uri uri : results) {
                        }
                        mUploadCallbackAboveL.onReceiveValue(results);
                    }
                } else {
                    mUploadCallbackAboveL.onReceiveValue(null);
                }
            } else {
                mUploadCallbackAboveL.onReceiveValue(new Uri[]{imageUri});
            }
        } else {
            mUploadCallbackAboveL.onReceiveValue(null);
        }
        mUploadCallbackAboveL = null;
    }

    /**
     * 更新图库
     ***/
    private void updatePhotos() {
        // Asks the media scanner to index imageUri so the file shows up in the gallery.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(imageUri);
        sendBroadcast(intent);
    }

    /**
     * Scales the bitmap per lastJsParams, writes it as JPEG to UPLOAD_IMAGE_FILE, tells the page
     * the request has started, then uploads the file and answers with the server result or its
     * error.
     */
    private void uploadImage(Bitmap originBitmap) {
        int imageWidth = originBitmap.getWidth();
        int imageHeight = originBitmap.getHeight();
        RemoteApiClient.init(this);
        String framingMode = lastJsParams.getString("framingMode", DEFAULT_FRAMING_MODE);
        Boolean isOriginal = lastJsParams.getBoolean("isOriginal", true);
        Float quality = lastJsParams.getFloat("quality", 0f);
        String url = lastJsParams.getString("url");
        int quantity = COMPRESS_QUALITY;
        // quality in (0, 1] becomes a percentage, e.g. 0.5 gives 50; 0, a negative value or
        // anything above 1 keeps COMPRESS_QUALITY.
        if (quality > 0 && quality <= 1) {
            quantity = Math.round(quality * 100);
        }

        // Scaling applies only when isOriginal is true and framingMode is normal; idcard, bankcard
        // or isOriginal false keep the decoded size.
        if (isOriginal && DEFAULT_FRAMING_MODE.equals(framingMode)) {
            ImageScaleModeEnum scaleMode = ImageScaleModeEnum.getByValue(lastJsParams.getString("mode"));
            // An auto, empty or unknown mode picks the longer side: width for a wide image, height
            // otherwise, square included.
            if (scaleMode.isAuto()) {
                if (imageWidth > imageHeight) {
                    scaleMode = ImageScaleModeEnum.WIDTH;
                } else {
                    scaleMode = ImageScaleModeEnum.HEIGHT;
                }
            }
            // size defaults to DEFAULT_SCALE_VALUE, and a size of zero or less also falls back to
            // it.
            int scaleValue = lastJsParams.getInteger("size", DEFAULT_SCALE_VALUE);
            if (scaleValue <= 0) {
                scaleValue = DEFAULT_SCALE_VALUE;
            }
            // Only shrinks, keeping aspect ratio with truncation: width 4000, height 3000, size
            // 2000 gives 2000x1500; an image already within size is left as is, and fixed mode
            // matches neither branch, so it is not scaled.
            if (scaleMode == ImageScaleModeEnum.WIDTH) {
                if (scaleValue < imageWidth) {
                    imageHeight = (int) (scaleValue * 1.0 / imageWidth * imageHeight);
                    imageWidth = scaleValue;
                }
            } else if (scaleMode == ImageScaleModeEnum.HEIGHT) {
                if (scaleValue < imageHeight) {
                    imageWidth = (int) (scaleValue * 1.0 / imageHeight * imageWidth);
                    imageHeight = scaleValue;
                }
            }
        }
        BufferedOutputStream bos = null;
        // Taking the callback removes it from the map; the final local keeps it for the
        // asynchronous response handler.
        final CallBackFunction callBackFunction = getCallBackFunction(UPLOAD_IMAGE_CALL_BACK_FUNC_KEY);
        try {
            bos = new BufferedOutputStream(new FileOutputStream(UPLOAD_IMAGE_FILE));
            Bitmap bitmap = Bitmap.createScaledBitmap(originBitmap, imageWidth, imageHeight, true);
            // The stream is flushed before the upload starts so the file is complete; close
            // happens later in finally.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quantity, bos);
            bos.flush();
            if (callBackFunction != null) {
                // JsonResult.request() is sent first, so the page gets two answers: this one, then
                // success or failure from the upload.
                callBackFunction.onCallBack(JsonResult.request());
            }
            Object extParams = lastJsParams.get("extParams");
            HashMap<String, Object> params = new HashMap<>();
            // extParams is copied into the upload parameters only when it is a Map; otherwise an
            // empty map is sent.
            if (extParams instanceof Map) {
                params = new HashMap(((Map) extParams));
            }
            RemoteApiClient.uploadImage(url, UPLOAD_IMAGE_FILE, params, new RemoteApiClient.ResponseHandler<Map<String, Object>>() {
                @Override
                public void onSuccess(Map<String, Object> result) {
                    if (callBackFunction != null) {
                        callBackFunction.onCallBack(JsonResult.success(result));
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    if (callBackFunction != null) {
                        callBackFunction.onCallBack(JsonResult.failed(errorMsg));
                    }
                }
            });
        } catch (Exception e) {
            // A failure while writing the file or starting the upload answers the page with the
            // generic upload error.
            if (callBackFunction != null) {
                callBackFunction.onCallBack(JsonResult.failed(getString(R.string.error_upload_file_msg)));
            }
        } finally {
            if (bos != null) {
                try {
                    // The stream is closed in finally whether or not writing succeeded, and a
                    // close error is ignored.
                    bos.close();
                } catch (Exception e) {
                }
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the new configuration and current display metrics to this activity's Resources,
        // so later resource lookups use them.
        getResources().updateConfiguration(newConfig, getResources().getDisplayMetrics());
    }

    /**
     * Answers any pending chooser callback with null and clears it; either field may already be
     * null.
     */
    protected void clearUploadMessage() {
        if (mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(null);
            mUploadCallbackAboveL = null;
        }
        if (mUploadCallbackBelow != null) {
            mUploadCallbackBelow.onReceiveValue(null);
            mUploadCallbackBelow = null;
        }
    }

    /**
     * Scaling modes for uploadImage, matched against the page's mode string.
     */
    private enum ImageScaleModeEnum {
        AUTO("auto"), WIDTH("width"), HEIGHT("height"), FIXED("fixed");

        private String value;

        ImageScaleModeEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Empty or unknown mode strings give AUTO; matching is case-sensitive, so Width gives
         * AUTO.
         */
        public static ImageScaleModeEnum getByValue(String mode) {
            if (TextUtils.isEmpty(mode)) {
                return AUTO;
            }
            for (ImageScaleModeEnum e : values()) {
                if (mode.equals(e.getValue())) {
                    return e;
                }
            }
            return AUTO;
        }

        public boolean isAuto() {
            return this == AUTO;
        }
    }
}
