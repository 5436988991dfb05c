package com.garronix.im.btalk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.garronix.im.base.common.BtalkIMApp;
import com.garronix.im.base.sdkjni.BJniWrapper;
import com.garronix.im.base.sdkjni.IRequestCallback;
import com.evsafen.standardwormpex.toast.ShadowToast;

/**
 * Shown in the preview of a group one was invited to: a click joins the group as an onlooker,
 * then the callback runs; a refused join shows the error.
 */
public class OnLookerButton extends AppCompatTextView {
    private String mGroupId;
    private Callback mCallback;

    public OnLookerButton(Context context) {
        this(context, null);
    }

    public OnLookerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                join();
            }
        });
    }

    public void init(String groupId, Callback callback) {
        mGroupId = groupId;
        mCallback = callback;
    }

    private void join() {
        if (mGroupId == null) {
            return;
        }
        setEnabled(false);
        BJniWrapper.joinGroupAsLooker(mGroupId, new IRequestCallback() {
            @Override
            public void handleCallback(String result, final int errCode, final String errMsg) {
                BtalkIMApp.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setEnabled(true);
                        if (errCode == 0) {
                            if (mCallback != null) {
                                mCallback.onLookerCallback();
                            }
                        } else {
                            ShadowToast.show(Toast.makeText(getContext(), errMsg == null ? "加入失败" : errMsg, Toast.LENGTH_SHORT));
                        }
                    }
                });
            }
        });
    }

    public interface Callback {
        void onLookerCallback();
    }
}
