package com.garronix.im.btalk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.garronix.im.base.util.FileUtils;

import java.io.File;

/**
 * Picks one video from the device and returns a copy of it as "filepath". Nothing picked
 * cancels.
 */
public class VideoSelectorActivity extends Activity {
    private static final int PICK_VIDEO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("video/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(pick, PICK_VIDEO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_VIDEO) {
            return;
        }
        File file = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            if ("file".equals(uri.getScheme())) {
                file = new File(uri.getPath());
            } else {
                File dir = new File(getCacheDir(), "picked");
                dir.mkdirs();
                file = FileUtils.copyContentToFile(this, uri, dir);
            }
        }
        if (file == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra("filepath", file.getAbsolutePath());
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
