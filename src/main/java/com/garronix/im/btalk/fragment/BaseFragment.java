package com.garronix.im.btalk.fragment;

import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.garronix.im.base.common.BtalkIMApp;

/**
 * Base of the IM screens' fragments: posts to the main thread through the IM main handler, as
 * IMBaseActivity does.
 */
public class BaseFragment extends Fragment {

    public Handler getHandler() {
        return BtalkIMApp.mainHandler;
    }
}
