/*
 * Shows the invite card for an incoming call: takes a VChatInviteView from ViewPool, adds it to
 * the parent, and fills it with the inviter's details. Refresh, layout, view lookup and screen
 * sharing do nothing for this screen.
 */
package com.garronix.im.btalk.view.trtc.processor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.module.AVChatMember;
import com.garronix.im.base.module.AVRoomInfo;
import com.garronix.im.btalk.view.baseView.ViewPool;
import com.garronix.im.btalk.view.trtc.VChatInviteView;

import java.util.Collections;
import java.util.List;

public class VChatInviteProcessor implements VChatContentProcessor {
    @Override
    public void processorView(ViewGroup parent, AVRoomInfo avRoomInfo, Context context) {
        VChatInviteView vChatInviteView = ViewPool.getView(VChatInviteView.class, context);

        //重新设置布局参数
        ViewGroup.LayoutParams layoutParams = vChatInviteView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        vChatInviteView.setLayoutParams(layoutParams);

        // The card is added before the member checks, so it stays in the parent even when the
        // early returns below leave it unfilled.
        parent.addView(vChatInviteView);
        List<AVChatMember> members = avRoomInfo.getMembers();
        String inviteUid = null;

        if (members == null) {
            return;
        }

        // The inviter id is read from the current user's own member entry, matched against the
        // lowercased current id.
        for (AVChatMember member : members) {
            String userId = member.getUserInfo().userId;
            String currentUserId = CurrentPreference.getInstance().getUserId().toLowerCase();
            if (userId.equals(currentUserId)) {
                inviteUid = member.getInviter();
                break;
            }
        }

        AVChatMember avChatMember = null;

        // No break here, so with duplicate ids the last match wins; when no inviter id was found,
        // inviteUid is null and nothing matches.
        for (AVChatMember member : members) {
            String userId = member.getUserInfo().userId;

            if (userId.equals(inviteUid)) {
                avChatMember = member;
            }
        }

        if (avChatMember == null) {
            return;
        }
        // The member count passed is the full list size, including members of any status.
        vChatInviteView.showView(avChatMember.getUserInfo(), avRoomInfo.getAvRoomMediaType(), avRoomInfo.getAvRoomChatType(), avRoomInfo.getMembers().size());

    }

    @Override
    public void processorLayout() {
    }

    @Override
    public void processorRefresh(AVRoomInfo avRoomInfo) {
    }

    @Override
    public List<View> processorGetViewById(String userId) {
        return Collections.emptyList();
    }

    @Override
    public void processScreenView(String userId, boolean isAddView) {
        
    }
}
