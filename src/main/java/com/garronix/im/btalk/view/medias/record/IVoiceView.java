/*
 * Callbacks a recording presenter uses for too-short, failure, volume and popup-close feedback.
 */
package com.garronix.im.btalk.view.medias.record;

public interface IVoiceView {
    void shortTime();

    void recordFail();

    void recordbd(int bd);

    void stopPopup();

}
