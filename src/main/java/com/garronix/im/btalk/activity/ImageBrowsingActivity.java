package com.garronix.im.btalk.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.garronix.im.btalk.fragment.ImageBrowsingFragment;

/**
 * Full-screen viewer of one image: hosts an ImageBrowsingFragment built from the intent's extras
 * (image_url, image_smell_url, image_loading, common_message). A tap on the image closes it.
 */
public class ImageBrowsingActivity extends FragmentActivity {
    private static final int CONTAINER_ID = android.R.id.content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            getSupportFragmentManager().beginTransaction()
                    .replace(CONTAINER_ID, ImageBrowsingFragment.newInstance(extras))
                    .commit();
        }
    }
}
