/*
 * Gives a transfer view the list of recent conversations held by ConversationManagePresenter's
 * singleton. setView must be called first, or showRecentConvs does nothing.
 */
package com.garronix.im.base.presenter.impl;

import android.text.TextUtils;

import com.garronix.im.base.module.RecentConversation;
import com.garronix.im.base.presenter.ITransferRecentConVPresenter;
import com.garronix.im.base.presenter.views.ITransferRecentConvView;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class TransferRecentConvPresenter implements ITransferRecentConVPresenter {

    public static final String TAG = "TransferRecentConvPresenter";

    private ITransferRecentConvView transferRecentConvView;


    @Override
    public void setView(ITransferRecentConvView view) {
        this.transferRecentConvView = view;
    }

    @Override
    public void showRecentConvs() {
        LogUtil.d(TAG, "showRecentConvs()");
        if (transferRecentConvView != null) {
            // The view receives the shared list object itself, or a new empty list when that list
            // is null.
            List<RecentConversation> recentConversationList = ConversationManagePresenter.getInstance().convs;
            if (recentConversationList == null) {
                recentConversationList = new ArrayList<RecentConversation>();
            }
            transferRecentConvView.setRecentConvList(recentConversationList);
        }
    }

    @SuppressWarnings("unused")
    private void onGetRecentConvComplete(String result, int errCode, String errMsg) {
        List<RecentConversation> recentConvList;
        if (errCode == 0 && !TextUtils.isEmpty(result)) {
            recentConvList = JsonUtils.getGson().fromJson(result, new TypeToken<List<RecentConversation>>() {
            }.getType());
            if (null == recentConvList) {
                recentConvList = new ArrayList<RecentConversation>();
            }
        } else {
            recentConvList = new ArrayList<RecentConversation>();
        }
        LogUtil.d(TAG, "get_convers_size=" + recentConvList.size());
        transferRecentConvView.setRecentConvList(recentConvList);
    }

}
