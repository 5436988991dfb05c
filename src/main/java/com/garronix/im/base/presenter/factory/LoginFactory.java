/*
 * Hands callers the login presenter through its interface; every call builds a new
 * GarronixLoginPresenter.
 */
package com.garronix.im.base.presenter.factory;

import com.garronix.im.base.presenter.ILoginPresenter;
import com.garronix.im.base.presenter.impl.GarronixLoginPresenter;

public class LoginFactory {

    public static ILoginPresenter createLoginPresenter(){
        return new GarronixLoginPresenter();
    }
}
