/*
 * Runs keyword searches through the native layer and turns each JSON reply into a result object
 * for the search view. searchByKeyword and searchUserOrGroupOrMsgByKeyword start one native search
 * that answers through three callbacks, for users, groups and history messages. searchUser and
 * searchMsgsInConv use narrower native calls. Every reply passes through one of three private
 * handlers, which parse with Gson on success and pass null to the view otherwise. setSearchView
 * must be called first, because the handlers use the view directly.
 */
package com.garronix.im.base.presenter.impl;

import android.text.TextUtils;

import com.garronix.im.base.jsonbean.SearchGroupResult;
import com.garronix.im.base.jsonbean.SearchMsgResult;
import com.garronix.im.base.jsonbean.SearchUserResult;
import com.garronix.im.base.presenter.ISearchPresenter;
import com.garronix.im.base.presenter.views.ISearchView;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.IRequestCallback;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;
import com.evsafen.sdk.utils.Log;

public class SearchPresenter implements ISearchPresenter {
    public final static String TAG = "SearchPresenter";
    /**
     * Bit flags that are combined with OR to form the scope argument; each one uses a distinct
     * bit.
     */
    public static final int SEARCH_SCOPE_USER = 0x02;
    public static final int SEARCH_SCOPE_GROUPS = 0x04;
    public static final int SEARCH_SCOPE_MSG = 0x08;
    private ISearchView mSearchView;

    @Override
    public void setSearchView(ISearchView mSearchView) {
        this.mSearchView = mSearchView;
    }

    @Override
    public void searchByKeyword(String keyword) {
        // A blank keyword returns without a native call or a view update, so the view keeps its
        // previous results.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        // The callbacks are given in user, group, history-message order; each one logs its reply
        // and always forwards it.
        BJniUtil.searchByKeyword(keyword, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                LogUtil.d(TAG, "searchByKeyword-person-errCode:" + errCode + ", errMsg:" + errMsg);
                LogUtil.d(TAG, "searchByKeyword-person-result:" + result);
                onSearchUserResult(result, errCode, errMsg);
            }
        }, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                LogUtil.d(TAG, "searchByKeyword-group-errCode:" + errCode + ", errMsg:" + errMsg);
                LogUtil.d(TAG, "searchByKeyword-group-result:" + result);
                onSearchGroupResult(result, errCode, errMsg);
            }
        }, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                LogUtil.d(TAG, "searchByKeyword-hisMsg-errCode:" + errCode + ", errMsg:" + errMsg);
                LogUtil.d(TAG, "searchByKeyword-hisMsg-result:" + result);
                onSearchHistoryMsgResult(result, errCode, errMsg);
            }
        });
    }

    /**
     * The native search always covers all three kinds, and scope only filters which replies reach
     * the view; for example, scope 0x06 (user and group) drops the message reply, so the view's
     * message result is left as it was.
     */
    @Override
    public void searchUserOrGroupOrMsgByKeyword(String key, final int scope) {
        Log.i(TAG, "searchUserOrGroupOrMsgByKeyword() key:" + key);
        if (TextUtils.isEmpty(key)) {
            return;
        }

        BJniUtil.searchByKeyword(key, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                if ((scope & SEARCH_SCOPE_USER) == SEARCH_SCOPE_USER)
                    onSearchUserResult(result, errCode, errMsg);
            }
        }, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                if ((scope & SEARCH_SCOPE_GROUPS) == SEARCH_SCOPE_GROUPS)
                    onSearchGroupResult(result, errCode, errMsg);
            }
        }, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                if ((scope & SEARCH_SCOPE_MSG) == SEARCH_SCOPE_MSG)
                    onSearchHistoryMsgResult(result, errCode, errMsg);
            }
        });

    }

    @Override
    public void searchUser(String keyword) {
        LogUtil.d(TAG, "searchUser() keyword:" + keyword);
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        // Searches server users only; the reply goes through the same user handler as the combined
        // search.
        BJniUtil.searchServerUser(keyword, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                LogUtil.d(TAG, "errCode:" + errCode + ", errMsg:" + errMsg + ", result:" + result);
                onSearchUserResult(result, errCode, errMsg);
            }
        });
    }

    @Override
    public void searchMsgsInConv(String keyword, String conversationId) {
        LogUtil.d(TAG, "searchMsgsInConv keyword:" + keyword + ", conversationId:" + conversationId);
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(conversationId)) {
            return;
        }

        // Both the keyword and the conversation id are required; the current time and the fixed
        // numeric arguments are passed to the native lookup unchanged.
        BJniUtil.getMessagesByKeyword(conversationId, System.currentTimeMillis(), 50, keyword, 0, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                LogUtil.d(TAG, "getMessagesByKeyword callback errCode:" + errCode + ", errMsg:" + errMsg + ", result:" + result);
                onSearchHistoryMsgResult(result, errCode, errMsg);
            }
        });
    }

    /**
     * Success needs errCode 0 and a non-empty body; anything else, including an error that has a
     * body, sets null, so the view must treat null as no result.
     */
    private void onSearchUserResult(String json, int errCode, String errMsg) {
        if (errCode == 0 && !TextUtils.isEmpty(json)) {
            SearchUserResult searchUserResult = JsonUtils.getGson().fromJson(json, SearchUserResult.class);
            LogUtil.d(TAG, "searchUserResult:" + searchUserResult);
            mSearchView.setSearchUserResult(searchUserResult);
        } else {
            mSearchView.setSearchUserResult(null);
        }
    }

    /**
     * Follows the same rule as the user handler, for group results.
     */
    private void onSearchGroupResult(String json, int errCode, String errMsg) {
        if (errCode == 0 && !TextUtils.isEmpty(json)) {
            SearchGroupResult searchGroupResult = JsonUtils.getGson().fromJson(json, SearchGroupResult.class);
            LogUtil.d(TAG, "searchGroupResult:" + searchGroupResult);
            mSearchView.setSearchGroupResult(searchGroupResult);
        } else {
            mSearchView.setSearchGroupResult(null);
        }

    }

    /**
     * Serves both the combined search and the per-conversation search, so both fill the same view
     * slot.
     */
    private void onSearchHistoryMsgResult(String json, int errCode, String errMsg) {
        if (errCode == 0 && !TextUtils.isEmpty(json)) {
            SearchMsgResult searchMsgResult = JsonUtils.getGson().fromJson(json, SearchMsgResult.class);
            LogUtil.d(TAG, "searchMsgResult:" + searchMsgResult);
            mSearchView.setSearchHistoryChatResult(searchMsgResult);
        } else {
            mSearchView.setSearchHistoryChatResult(null);
        }

    }
}
