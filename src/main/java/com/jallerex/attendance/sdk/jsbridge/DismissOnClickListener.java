/*
 * Dialog button listener that dismisses the dialog it is attached to, whichever button is pressed;
 * it also holds the chrome client given at construction.
 */
package com.jallerex.attendance.sdk.jsbridge;

import android.content.DialogInterface;

class DismissOnClickListener implements DialogInterface.OnClickListener {

    final AppWebChromeClient chromeClient;

    DismissOnClickListener(AppWebChromeClient client){
        this.chromeClient =  client;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
