/*
 * Shows an inflated offline panel with a close-page button and a refresh button, and forwards each
 * click to one registered callback. initView inflates the layout into this LinearLayout and wires
 * both buttons to this view's own onClick, which tells them apart by view id. Until
 * setErrorPageCallback is called, clicks are only logged.
 */
package com.garronix.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garronix.report.util.LogUtil;

public class NetworkErrorView extends LinearLayout implements View.OnClickListener {

    private TextView mClosePageTv;

    private TextView mRefreshTv;

    private static final String TAG = "NetworkErrorView";

    private IErrorPageCallback mCallback;

    public NetworkErrorView(Context context) {
        super(context);
        initView(context, null);
    }


    public NetworkErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Both constructors route here. Inflating with this as root attaches the layout's children
     * directly, so the findViewById calls must come after inflate.
     */
    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.report_ui_net_error_view, this);
        mClosePageTv = findViewById(R.id.atom_btalk_close_page_tv);
        mRefreshTv = findViewById(R.id.atom_btalk_click_refresh_tv);
        mClosePageTv.setOnClickListener(this);
        mRefreshTv.setOnClickListener(this);
    }


    /**
     * Only one callback is kept: a later call replaces the earlier one, and null stops forwarding.
     */
    public void setErrorPageCallback(IErrorPageCallback callback) {
        mCallback = callback;
    }


    @Override
    public void onClick(View v) {
        // An id matching neither button is ignored.
        int viewId = v.getId();
        if (viewId == R.id.atom_btalk_close_page_tv) {
            LogUtil.d(TAG, "click close page button");
            if (mCallback != null) {
                mCallback.onCloseButtonClick();
            }
        } else if (viewId == R.id.atom_btalk_click_refresh_tv) {
            LogUtil.d(TAG, "click refresh button");
            if (mCallback != null) {
                mCallback.onRefreshButtonClick();
            }
        }
    }


    public interface IErrorPageCallback {
        void onCloseButtonClick();
        void onRefreshButtonClick();
    }



}
