/*
 * Takes a favourites view and declares adding, deleting and loading all favourites, none of which
 * takes an argument.
 */
package com.garronix.im.base.presenter;

import com.garronix.im.base.presenter.views.IFavourityMsgView;

public interface IFavourityMessagePresenter {



    void setFavourity(IFavourityMsgView iFavourityMsgView);

    void addFavourity();

    void deleteFavourity();

    void getAllFavourity();

}
