/*
 * Single getter returning a JID string for the call's top hint.
 */
package com.garronix.im.base.transit;

public interface IVChatTopHintListener {
    /**
     * 音视频请求方JID
     *
     * @return 返回当前用户的Jid
     */
    String getJid();
}
