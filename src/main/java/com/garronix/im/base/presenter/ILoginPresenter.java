/*
 * Takes a login view and declares auto login, login from a web LoginResult, and logout.
 */
package com.garronix.im.base.presenter;

import com.garronix.im.base.jsonbean.LoginResult;
import com.garronix.im.base.presenter.views.ILoginView;

public interface ILoginPresenter {

    void setLoginView(ILoginView iLoginView);

    void autoLogin();

    void loginByWeb(LoginResult loginResult);

    void logout();
}
