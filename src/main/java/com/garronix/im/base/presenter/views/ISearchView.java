package com.garronix.im.base.presenter.views;

import com.garronix.im.base.jsonbean.SearchGroupResult;
import com.garronix.im.base.jsonbean.SearchMsgResult;
import com.garronix.im.base.jsonbean.SearchUserResult;

/**
 * A search screen; each result may be null (search failed or found nothing).
 */
public interface ISearchView {

    /**
     * The text being searched for now; results for another keyword are stale.
     */
    String getTerm();

    void setSearchUserResult(SearchUserResult result);

    void setSearchGroupResult(SearchGroupResult result);

    void setSearchHistoryChatResult(SearchMsgResult result);
}
