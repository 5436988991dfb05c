/*
 * Picks the content processor for a voice or video chat message from one eager singleton that
 * holds four shared processor objects. An invite wins over everything else; otherwise the pair of
 * chat type and media type decides.
 */
package com.garronix.im.btalk.view.trtc.processor;

import com.garronix.im.base.module.AVChatType;
import com.garronix.im.base.module.AVMediaType;

public class VChatProcessorFactoty {

    private static VChatProcessorFactoty instance = new VChatProcessorFactoty();

    private VChatGroupVideoProcessor mVChatGroupVideoProcessor = new VChatGroupVideoProcessor();
    private GroupVoiceProcessor mGroupVoiceProcessor = new GroupVoiceProcessor();
    private SingleVoiceProcessor mSingleVoiceProcessor = new SingleVoiceProcessor();
    private VChatInviteProcessor mVChatInviteProcessor = new VChatInviteProcessor();

    public static VChatProcessorFactoty getInstance() {
        return instance;
    }

    /**
     * Checks run in order, so isInvite true returns the invite processor whatever the types are.
     * Single audio gets the single voice processor, while single and group video both get the same
     * group video processor. Any other pair, such as group audio or an unknown value, falls
     * through to the group voice processor.
     */
    public VChatContentProcessor getProcessor(boolean isInvite, int chatType, int mediaType) {
        if (isInvite) {
            return mVChatInviteProcessor;
        }
        if (chatType == AVChatType.AVChatType_Single.getType() && mediaType == AVMediaType.AVMediaType_Audio.getType()) {
            return mSingleVoiceProcessor;
        }
        if (chatType == AVChatType.AVChatType_Single.getType() && mediaType == AVMediaType.AVMediaType_Video.getType()) {
            return mVChatGroupVideoProcessor;
        }
        if (chatType == AVChatType.AVChatType_Group.getType() && mediaType == AVMediaType.AVMediaType_Video.getType()) {
            return mVChatGroupVideoProcessor;
        }
        return mGroupVoiceProcessor;
    }
}
