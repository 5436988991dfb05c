/*
 * A Runnable task that also exposes a stop method.
 */
package com.garronix.im.btalk.view.medias.play.interfaces;

public interface ICallback extends Runnable{
    public void stop();
}
