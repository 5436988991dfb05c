/*
 * WebChromeClient that replaces the WebView's JavaScript alert, confirm and prompt boxes and its
 * geolocation requests with AlertDialogs on the given context. The OK and Cancel labels are read
 * once in the constructor. Each handler first checks whether the context is a finishing or
 * destroyed activity; if so it shows no dialog, and for geolocation it denies the request. In each
 * dialog, every button and the cancel listener completes the JsResult or callback, so the page's
 * waiting script resumes. Page titles are stored, while console messages go to the default
 * handling.
 */
package com.jallerex.attendance.sdk.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.jallerex.attendance.sdk.R;

public class AppWebChromeClient extends WebChromeClient {
    private Context context;
    private String title;
    // 取消按钮文字
    private final String cancelBtnText;
    // 确定按钮文字
    private final String okBtnText;

    /**
     * String resources are resolved here, so the context must be non-null at construction.
     */
    protected AppWebChromeClient(Context context) {
        this.context = context;
        okBtnText    = context.getString(R.string.btn_ok_text);
        cancelBtnText = context.getString(R.string.btn_cancel_text);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        // Returning true tells the WebView this client handled the dialog, so it shows no default
        // box.
        if(activityIsDestroy(context)){
            return true;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                })
                .setNegativeButton(cancelBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                })
                .setPositiveButton(okBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                })
                .show();
        return true;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Empty titles are ignored, so the last non-empty title is kept.
        if(!TextUtils.isEmpty(title)){
            this.title = title;
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        if(activityIsDestroy(context)){
            return true;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.confirm();
                    }
                })
                .setPositiveButton(okBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                })
                .show();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {

        if(activityIsDestroy(context)){
            return true;
        }
        // Inflated without a parent, so the root layout params of the input layout are not
        // applied; its EditText with id input is read when OK is pressed.
        final View inputViewContainer = LayoutInflater.from(context).inflate(R.layout.woqu_dialog_input, null);
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setView(inputViewContainer)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                })
                .setPositiveButton(okBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed text becomes the return value of the script's prompt().
                        Editable editable = ((EditText) inputViewContainer.findViewById(R.id.input)).getText();
                        result.confirm(editable.toString());
                    }
                })
                .setNegativeButton(cancelBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                })
                .show();
        return true;
    }

    /**
     * 调试输出
     */
    public boolean onConsoleMessage(ConsoleMessage message) {
        if(activityIsDestroy(context)){
            return true;
        }
        // Each level branch only breaks, so every message reaches the default onConsoleMessage.
        ConsoleMessage.MessageLevel level = message.messageLevel();
        switch (level){

            case ERROR:
                break;
            case TIP:
                break;
            case LOG:
                break;
            case WARNING:
                break;
            case DEBUG:
                break;
        }
        return super.onConsoleMessage(message);
    }


    /**
     * Contexts that are not activities are treated as live. isDestroyed exists only from API 17,
     * so on older versions only isFinishing is checked.
     */
    private boolean activityIsDestroy(Context context){
        if(context instanceof Activity){
            Activity activity = (Activity)context;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                if( activity.isFinishing() || activity.isDestroyed()) {
                    return true;
                }
            }else{  // 没有isDestroyed() 这个方法的时候就直接判断isFinishing()就好了
                if(activity.isFinishing()){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // The default implementation runs first; the choice made in the dialog below is what
        // decides the request.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        if(activityIsDestroy(context)){
            // Denies with retain false, so the same origin is asked again next time.
            callback.invoke(origin, false, false);
            return;
        }
        // setCancelable(false) means the dialog can only be closed by a button, so the callback is
        // always invoked.
        new AlertDialog.Builder(context)
                .setMessage(origin + " 请求获取您的位置信息")
                .setCancelable(false)
                .setNegativeButton(cancelBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                })
                .setPositiveButton(okBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Grants this request only; retain false means the permission is not kept
                        // for later requests.
                        callback.invoke(origin, true, false);
                    }
                })
                .show();
    }
}
