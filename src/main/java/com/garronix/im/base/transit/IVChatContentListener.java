/*
 * Callback asking for the connecting state to be shown in a video container for a member.
 */
package com.garronix.im.base.transit;

import android.widget.FrameLayout;

import com.garronix.im.base.module.AVChatMember;

public interface IVChatContentListener {
    /**
     * 播放正在连接中动画
     */
    void connecting(FrameLayout videoView, AVChatMember iVChatTopHintListener);

}
