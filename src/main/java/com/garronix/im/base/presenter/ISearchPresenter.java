package com.garronix.im.base.presenter;

import com.garronix.im.base.presenter.views.ISearchView;

/**
 * 搜索接口
 */
public interface ISearchPresenter {
    void setSearchView(ISearchView iSearchView);

    void searchByKeyword(String query);

    /**
     * Only this search takes a scope. searchMsgsInConv narrows by conversation id instead.
     */
    void searchUserOrGroupOrMsgByKeyword(String query, int scope);

    void searchUser(String query);

    void searchMsgsInConv(String keyword, String conversationId);
}
