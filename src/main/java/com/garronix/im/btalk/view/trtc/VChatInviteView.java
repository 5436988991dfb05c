/*
 * Shows an incoming call invitation: the inviter's avatar, name and id, a title chosen by media
 * type and chat type, and a member count for group calls. showView is the only entry point and
 * fills everything from its arguments. It can be called again to repaint with new values.
 */
package com.garronix.im.btalk.view.trtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garronix.im.base.common.FacebookImageUtil;
import com.garronix.im.base.jsonbean.UserInfo;
import com.garronix.im.base.module.AVChatType;
import com.garronix.im.base.module.AVMediaType;
import com.garronix.im.base.util.BtalkStringUtils;
import com.garronix.im.btalk.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evsafen.sdk.utils.StringUtils;

public class VChatInviteView extends FrameLayout {

    @BindView(R.id.atom_vchat_invite_icon)
    SimpleDraweeView iconInvite_iv;

    @BindView(R.id.atom_vchat_invite_name)
    TextView         nameInvite_tv;

    @BindView(R.id.atom_vchat_invite_uid)
    TextView         uIdInvite_tv;

    @BindView(R.id.atom_vchat_invite_title)
    TextView         titleInvite_tv;

    @BindView(R.id.atom_vchat_invite_member)
    TextView         memberInvite_tv;

    /**
     * One title per pairing of audio or video with group or single chat; showView picks among the
     * four.
     */
    private static final String VOICE_CHAT_TITLE_GROUP  = "邀请你加入音频通话";

    private static final String Video_CHAT_TITLE_GROUP  = "邀请你加入视频通话";

    private static final String VOICE_CHAT_TITLE_SINGLE = "邀请你音频通话";

    private static final String Video_CHAT_TITLE_SINGLE = "邀请你视频通话";

    public VChatInviteView(Context context) {
        super(context);
        init(context);
    }

    public VChatInviteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VChatInviteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.atom_ui_view_vchat_invite, this, true);
        ButterKnife.bind(rootView);
    }

    /**
     * inviteUser must be non-null, and a null name or id shows as empty text. Each of the four
     * branches matches one media and chat pair, and other values leave the title and member line
     * as they were. Group branches show the count, so memberSum 5 puts 5 into the format. Single
     * branches hide the count and force the title visible, while group branches leave the title's
     * visibility alone.
     */
    public void showView(UserInfo inviteUser, int mediaType, int chatType, int memberSum) {
        String avatar = inviteUser.avatar;
        String avatarUrl = BtalkStringUtils.getGravatar(avatar, true);
        FacebookImageUtil.loadWithCache(avatarUrl, iconInvite_iv);
        nameInvite_tv.setText(StringUtils.nullToEmpty(inviteUser.name));
        uIdInvite_tv.setText(StringUtils.nullToEmpty(inviteUser.userId));

        if (mediaType == AVMediaType.AVMediaType_Audio.getType() && chatType == AVChatType.AVChatType_Group.getType()) {
            titleInvite_tv.setText(VOICE_CHAT_TITLE_GROUP);
            memberInvite_tv.setVisibility(VISIBLE);
            memberInvite_tv.setText(String.format("成员（%s）", String.valueOf(memberSum)));
        }

        if (mediaType == AVMediaType.AVMediaType_Video.getType() && chatType == AVChatType.AVChatType_Group.getType()) {
            titleInvite_tv.setText(Video_CHAT_TITLE_GROUP);
            memberInvite_tv.setVisibility(VISIBLE);
            memberInvite_tv.setText(String.format("成员（%s）", String.valueOf(memberSum)));
        }

        if (mediaType == AVMediaType.AVMediaType_Video.getType() && chatType == AVChatType.AVChatType_Single.getType()) {
            titleInvite_tv.setVisibility(VISIBLE);
            titleInvite_tv.setText(Video_CHAT_TITLE_SINGLE);
            memberInvite_tv.setVisibility(GONE);
        }

        if (mediaType == AVMediaType.AVMediaType_Audio.getType() && chatType == AVChatType.AVChatType_Single.getType()) {
            titleInvite_tv.setVisibility(VISIBLE);
            titleInvite_tv.setText(VOICE_CHAT_TITLE_SINGLE);
            memberInvite_tv.setVisibility(GONE);
        }
    }

}
