/*
 * Routes incoming scheme intents whose URI host is x1web to ReportActivity2, passing the URI along
 * as its data. It then returns true so that SchemeActivity treats the creation as handled. Intents
 * with no data, or with any other host, fall through to the parent's handling.
 */
package com.garronix.sharp.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.garronix.sharp.android.superset.ReportActivity2;
import com.obdetro.react.modules.scheme.SchemeActivity;

public class DispatchSchemeActivity extends SchemeActivity {

    @Override
    protected boolean interceptOnCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent == null) {
            return super.interceptOnCreate(savedInstanceState);
        }

        Uri data = intent.getData();
        if (data == null) {
            return super.interceptOnCreate(savedInstanceState);
        }
        String host = data.getHost();
        if (!"x1web".equals(host)) {
            return super.interceptOnCreate(savedInstanceState);
        }

        Intent intent2 = new Intent(this, ReportActivity2.class);
        intent2.setData(data);
        startActivity(intent2);
        return true;
    }
}
