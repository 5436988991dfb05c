/*
 * Declares a presenter that filters, sorts and launches a list of selectable VChatSearchBean rows,
 * reads setup from an Intent, and loads group info for a conversation id.
 */
package com.garronix.im.base.presenter;

import android.content.Intent;

import com.garronix.im.base.module.VChatSearchBean;

import java.util.ArrayList;
import java.util.List;

public interface IVChatSearchPresenter{

    void launchOnclick(ArrayList<VChatSearchBean> searchBeans);

    void queryData(String filterStr);

    /**
     * Takes a list and returns a list; the contract does not say whether the input itself is
     * reordered.
     */
    List<VChatSearchBean> sortForShow(List<VChatSearchBean> copyList);

    void getGroupInfo(String conversationId);

    int getActivityType();

    void extraData(Intent intent);

    /**
     * Takes the current rows and returns a list of the same bean type.
     */
    List<VChatSearchBean> getNewInvite(List<VChatSearchBean> chatSearchBeans);

}
