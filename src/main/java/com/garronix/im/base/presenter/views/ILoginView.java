package com.garronix.im.base.presenter.views;

/**
 * Whoever signs in: gives the credentials and hears the result.
 */
public interface ILoginView {

    String getUserName();

    String getPassword();

    String getPrenum();

    String getSyntheticDeviceID();

    /**
     * success 1 when signed in (0 not), with the error code and message of a failure.
     */
    void setLoginResult(int success, int errCode, String msg);
}
