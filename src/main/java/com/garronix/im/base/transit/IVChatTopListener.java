/*
 * Single callback for switching the top bar into the small window.
 */
package com.garronix.im.base.transit;

public interface IVChatTopListener {
    /**
     * 点击View ；右上角小窗模式
     */
    void startSuspend();

}
