/*
 * Takes a profile view and declares no-argument changes to font size, push, shock and sound
 * settings.
 */
package com.garronix.im.base.presenter;

import com.garronix.im.base.presenter.views.IProfileView;

public interface IProfilePresenter {

    void setProfileView(IProfileView profileView);

    void changeFontSize();

    void changePushState();

    void changeMsgShockState();

    void changeMsgSoundState();
}
