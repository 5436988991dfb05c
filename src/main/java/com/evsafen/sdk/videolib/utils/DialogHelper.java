package com.evsafen.sdk.videolib.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {
    /**
     * An alert with the message and one button; the listener (may be null) hears the button.
     */
    public static AlertDialog showOneButtonDialog(Context context, String message, CharSequence buttonText,
                                                  boolean cancelable, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(buttonText, listener)
                .create();
        dialog.show();
        return dialog;
    }
}
