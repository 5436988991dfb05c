/*
 * Declares sending a voice message from a file path and an int length.
 */
package com.garronix.im.base.presenter;

public interface IVoiceMessagePresenter {
    void sendVoiceMessage(String filepath, int length);
}
