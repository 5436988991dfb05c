/*
 * Callback through which each detected image, as a ListenImageBean, is handed on.
 */
package com.garronix.im.base.common.image;

public interface ImageChangeListen {
    void listen(ListenImageBean listenImageBean);
}
