/*
 * Shows an audio or video call record inside a chat message. The view inflates its own layout and
 * binds three child views. setRecvContent and setSendContent each show the message body in one of
 * two text views and hide the other. Both then pick a tinted call-type icon through setIcon.
 */
package com.garronix.im.btalk.view.messageview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garronix.im.base.module.AVMediaType;
import com.garronix.im.base.module.AVRoomInfo;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.util.DrawableTintUtil;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.util.StringUtil;

public class AVChatMsgView extends FrameLayout {
    @BindView(R.id.atom_avchat_msg_text_one)
    TextView mLeftMsgText_tv;
    @BindView(R.id.atom_avchat_msg_text_twe)
    TextView mRightMsgText_tv;
    @BindView(R.id.atom_avchat_msg_icon)
    ImageView mIcaon_iv;



    public AVChatMsgView(Context context) {
        super(context);
        init(context);
    }

    public AVChatMsgView(Context context,AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    public AVChatMsgView(Context context,AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The layout is inflated with this view as its root, so the returned view is this view, and
     * ButterKnife binds the annotated fields on it.
     */
    private void init(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.atom_ui_avchat_msg_layout,this);
        ButterKnife.bind(view);
    }

    /**
     * For a received message only the right text view is shown. A null or blank body becomes an
     * empty string through trimToEmpty.
     */
    public void setRecvContent(IMMessage message, AVRoomInfo roomInfo){
        int color = getResources().getColor(R.color.atom_ui_av_color);
        setIcon(roomInfo.getAvRoomMediaType(),color);
        mRightMsgText_tv.setVisibility(VISIBLE);
        mLeftMsgText_tv.setVisibility(GONE);
        mRightMsgText_tv.setText(StringUtil.trimToEmpty(message.getBody()));
    }

    /**
     * The mirror of setRecvContent: for a sent message only the left text view is shown.
     */
    public void setSendContent(IMMessage message, AVRoomInfo roomInfo){
        int color = getResources().getColor(R.color.atom_ui_av_color);
        setIcon(roomInfo.getAvRoomMediaType(),color);
        mLeftMsgText_tv.setVisibility(VISIBLE);
        mRightMsgText_tv.setVisibility(GONE);
        mLeftMsgText_tv.setText(StringUtil.trimToEmpty(message.getBody()));
    }


    /**
     * The two checks are independent, and each one matches a single media type. For any other
     * type, neither branch runs and the image view keeps whatever drawable it already had.
     */
    private void setIcon(int mediaType,int color){
        if (mediaType == AVMediaType.AVMediaType_Audio.getType()) {
            Drawable drawable = getResources().getDrawable(R.drawable.atom_ui_message_vchat_voice);
            mIcaon_iv.setImageDrawable(DrawableTintUtil.tintDrawable(drawable,color));
        }

        if (mediaType == AVMediaType.AVMediaType_Video.getType()){
            Drawable drawable = getResources().getDrawable(R.drawable.atom_ui_message_vchat_video);
            mIcaon_iv.setImageDrawable(DrawableTintUtil.tintDrawable(drawable,color));
        }
    }
}
