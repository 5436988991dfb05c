package com.garronix.im.base.presenter;

import android.content.Context;

public interface ISystemPresenter {

    boolean checkUnique();

    /**
     * loadPreference needs a Context plus the isLogoutFailed flag. checkUnique only returns a
     * boolean.
     */
    void loadPreference(Context context, boolean isLogoutFailed);

}
