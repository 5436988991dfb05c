package com.garronix.im.btalk.view.trtc.processor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garronix.im.base.module.AVRoomInfo;

import java.util.List;

/**
 * Supplies the call content for one call mode. processorView adds the views to the parent and must
 * run before the other methods.
 */
public interface VChatContentProcessor {
    /**
     * add this new view to parent view
     *
     * @param parent      parent view
     * @param avRoomInfo  av data model
     * @param context     context
     */
    void processorView(ViewGroup parent, AVRoomInfo avRoomInfo, Context context);

    /**
     * layout this view after add to parent 
     */
    void processorLayout();

    /**
     * refresh data
     *
     * @param avRoomInfo av data model
     */
    void processorRefresh(AVRoomInfo avRoomInfo);

    /**
     * get view by user id
     */
    List<View> processorGetViewById(String userId);

    /**
     * show screen share
     * @param userId    user sharing the screen
     * @param isAddView true to show the shared screen, false to remove it
     */
    void processScreenView(String userId, boolean isAddView);
}
