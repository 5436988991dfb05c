/*
 * Hosts a call's participant area and hands its content to a VChatContentProcessor, which
 * VChatProcessorFactoty picks from whether the side is local and from the room's chat and media
 * types. initView has to run first. Until then, refresh, layout and screen toggles do nothing, and
 * lookups return an empty list. Re-initializing passes the old children to ViewPool before
 * removing them.
 */
package com.garronix.im.btalk.view.trtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.garronix.im.base.module.AVRoomInfo;
import com.garronix.im.btalk.view.baseView.ViewPool;
import com.garronix.im.btalk.view.trtc.processor.VChatContentProcessor;
import com.garronix.im.btalk.view.trtc.processor.VChatProcessorFactoty;

import java.util.Collections;
import java.util.List;

public class VChatContentView extends FrameLayout {

    /**
     * Set by initView; null until then, which every other method checks.
     */
    VChatContentProcessor mVChatContentProcessor;

    public VChatContentView(Context context) {
        super(context);
    }

    public VChatContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VChatContentView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initView(boolean isLocal, AVRoomInfo avRoomInfo) {
        // Children are recycled while still reachable through getChildAt, and only then detached.
        if (getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                ViewPool.recycleView(v);
            }
            removeAllViews();
        }
        // avRoomInfo must be non-null; the new processor builds its views into this container.
        mVChatContentProcessor = VChatProcessorFactoty.getInstance()
                .getProcessor(isLocal, avRoomInfo.getAvRoomChatType(), avRoomInfo.getAvRoomMediaType());
        mVChatContentProcessor.processorView(this, avRoomInfo, getContext());
    }

    public void refreshData(AVRoomInfo avRoomInfo) {
        if (mVChatContentProcessor != null) {
            mVChatContentProcessor.processorRefresh(avRoomInfo);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Layout is redone only when window focus is gained, not when it is lost.
        if (hasWindowFocus) {
            if (mVChatContentProcessor != null) {
                mVChatContentProcessor.processorLayout();
            }
        }
    }

    /**
     * Returns the views the processor ties to userId, or an immutable empty list before initView.
     */
    public List<View> getView(String userId) {
        if (mVChatContentProcessor != null) {
            return mVChatContentProcessor.processorGetViewById(userId);
        } else {
            return Collections.emptyList();
        }
    }

    public void processScreenView(String userId, boolean isShow) {
        if (mVChatContentProcessor != null) {
            mVChatContentProcessor.processScreenView(userId, isShow);
        }
    }

}
