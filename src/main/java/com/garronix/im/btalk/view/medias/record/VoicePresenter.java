/*
 * Recording actions a voice view drives: start, stop, stop-and-send, and setting the output path.
 */
package com.garronix.im.btalk.view.medias.record;

public interface VoicePresenter {

    void onRecordStart();

    void onRecordStop();

    void onRecordStopAndSend();

    void initView(String path);
}
