/*
 * Abstract fragment base that inflates a layout supplied by the subclass and keeps the root view
 * for reuse. onCreateView asks getLayoutId for a resource id; when the id is positive, it inflates
 * into view and then calls initView, so initView can read view. A non-positive id falls back to
 * the default Fragment view. The host activity is captured in onCreate.
 */
package com.jallerex.attendance.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jallerex.attendance.sdk.WoquSdk;
import com.jallerex.attendance.sdk.utils.ToastUtils;

/**
 * Fragment 基类
 */
public abstract class BaseV4Fragment extends Fragment implements View.OnClickListener {

    protected Activity activity;
    public String TAG = this.getClass().getSimpleName();
    protected View view;
    private int layoutId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view field is not cleared in onDestroyView, so when the view is created again the
        // same root is returned without inflating or calling initView again.
        if (view != null) {
            return view;
        }
        layoutId = getLayoutId();
        if (layoutId > 0) {
            view = inflater.inflate(layoutId, container, false);
            initView(inflater, container, savedInstanceState);
            return view;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    public Context getAppContext() {
        return WoquSdk.getContext();
    }

    @Override
    public void onClick(View view) {
    }

    protected abstract int getLayoutId();

    protected abstract void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public void showToast(CharSequence message) {
        ToastUtils.showShortToast(message.toString());
    }

    /**
     * Searches the host activity's hierarchy, not this fragment's view; getActivity() returns null
     * while the fragment is detached.
     */
    public View findViewById(int id) {
        return getActivity().findViewById(id);
    }
}
