/*
 * Integer codes for message kinds, held as constants. All sixteen values are distinct. Most are
 * small values or single powers of two, but 0x05 and 0x06 are adjacent and 3072 sets two bits, so
 * the codes are not all single flags.
 */
package com.garronix.im.base.presenter.messageHandler;

public class HandlerType {
    // 普通聊天消息
    public static final int MSG_TYPE_CHAT = 0x00;
    // 群消息
    public static final int MSG_TYPE_GROUP = 0x01;
    // 广播消息
    public static final int MSG_TYPE_HEADLINE = 0x02;
    // 接收消息已读标记
    public static final int MSG_READ_MARK = 0x20;
    // 正在输入
    public static final int MSG_TYPING = 0x10;
    public static final int MSG_TYPE_IMPORTANT_SUBSCRIPT = 0x400;
    // 分享位置
    public static final int MSG_TYPE_SHARE_LOCATION = 0x06;
    public static final int MSG_TYPE_QCHATNOTE = 0x05;
    // 转接
    public static final int MSG_TYPE_TRANSFER = 0x1000;
    // 消息撤回
    public static final int MSG_TYPE_REVOKE = 8192;
    public static final int MSG_TYPE_CONSULT = 16384;
    //WebRtc消息
    public static final int MSG_TYPE_WEBRTC = 32768;
    // 好友请求
    public static final int MSG_TYPE_FRIENDS_REQUEST = 2048;
    /**
     * 3072 equals 2048 + 1024, the same bits as MSG_TYPE_FRIENDS_REQUEST and
     * MSG_TYPE_IMPORTANT_SUBSCRIPT together.
     */
    public static final int MSG_TYPE_ROBOT_WEB = 3072;
    public static final int MSG_TYPE_SUBSCRIPT = 128;
    // mstat消息
    public static final int MSG_TYPE_MSTAT = 256;
}
