/*
 * Declares one no-argument call, setShakeMessage, for a shake-message presenter.
 */
package com.garronix.im.base.presenter;

public interface IShakeMessagePresenter {

    void setShakeMessage();
}
