/*
 * Playback hooks before start, after start and on completion, each returning boolean.
 */
package com.garronix.im.btalk.view.medias.play.interfaces;

public interface IMediaPlayerCallback {
    public boolean doAfterStartPlaying();
    public boolean doBeforeStartPlaying();
    public boolean doCompletePlaying();
}
