/*
 * Callbacks for bottom-bar call controls: closing, inviting, answering, and camera, mute and
 * hands-free toggles.
 */
package com.garronix.im.base.transit;

public interface IVChatBottomListener {
    void closeChat();

    void inviteClose();

    void inviteOtherPeople();

    void changeCamera(boolean isBack);

    void muteLocalVoice(boolean isMute);

    void handsFree(boolean handsFree);

    void inviteAnswer();

    void openOrCloseCamera(boolean openCamera);
}
