package com.garronix.im.base.presenter.views;

import android.content.DialogInterface;

import com.garronix.im.base.module.VChatSearchBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The pick-members-for-a-call screen.
 */
public interface IVChatSearchView {

    String getGroupId();

    void setGroupIdAndTitle(int type, String title, String groupId);

    void setMaxInviteNumber(int total);

    void setGroupMember(List<VChatSearchBean> memberList);

    void updateAdapter(List<VChatSearchBean> memberList);

    void setAllCheckStatus(boolean allChecked);

    void showProgress(boolean show);

    void showListView(boolean show);

    void showToast(String message, int duration);

    void showOneBtnAlert(String message, CharSequence btnMessage, boolean cancelable, DialogInterface.OnClickListener okListener);

    /**
     * Starts the call with the picked users.
     */
    void goToVChatActivity(ArrayList<String> users, String groupId, int chatType);

    void finish();
}
