package com.garronix.im.btalk.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.util.DateTimeUtils;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.view.baseView.IMChatRecordBaseView;
import com.garronix.im.btalk.view.baseView.IMessageItem;
import com.garronix.im.btalk.view.baseView.ViewPool;
import com.garronix.im.btalk.view.baseView.processor.MessageProcessor;
import com.garronix.im.btalk.view.baseView.processor.ProcessorFactory;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * The messages of a merged (forwarded) chat record: sender, department and time above each
 * message's content, drawn by the processor of its type. The avatar shows only where the sender
 * changes.
 */
public class IMChatDetailAdapter extends CommonAdapter<IMMessage> {
    private ChatViewAdapter.UserProfileHandler mUserProfileHandler;
    private ChatViewAdapter.AvatarImageClickHandler mAvatarImageClickHandler;
    private Handler mHandler;

    public IMChatDetailAdapter(Context context, List<IMMessage> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    public void setUserProfileHandler(ChatViewAdapter.UserProfileHandler handler) {
        mUserProfileHandler = handler;
    }

    public void setAvatarImageClickHandler(ChatViewAdapter.AvatarImageClickHandler handler) {
        mAvatarImageClickHandler = handler;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void convert(final CommonViewHolder holder, final IMMessage message) {
        final IMChatRecordBaseView row = (IMChatRecordBaseView) holder.getConvertView();
        row.setUserProfileHandler(mUserProfileHandler);
        row.setAvatarImageClickHandler(mAvatarImageClickHandler);
        SimpleDraweeView icon = holder.getView(R.id.atom_chat_detail_icon);
        TextView name = holder.getView(R.id.atom_chat_detail_name);
        TextView time = holder.getView(R.id.atom_chat_detail_time);
        TextView department = holder.getView(R.id.atom_chat_detail_department);
        LinearLayout content = holder.getView(R.id.atom_chat_detail_content);

        int position = mDatas.indexOf(message);
        IMMessage previous = position > 0 ? mDatas.get(position - 1) : null;
        row.setIconViewStatus(previous == null || previous.getFromID() == null
                || !previous.getFromID().equals(message.getFromID()));

        name.setText(message.getFromUserName());
        department.setText("");
        if (mUserProfileHandler != null) {
            mUserProfileHandler.requestAvatarAndName(message.getFromID(), icon, name);
            mUserProfileHandler.requestDepartment(message.getFromID(), department);
        }
        time.setText(message.getTime() == null ? "" : DateTimeUtils.getTime(message.getTime().getTime(), true));
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAvatarImageClickHandler != null) {
                    mAvatarImageClickHandler.onAvatarImageClickEvent(message.getFromID());
                }
            }
        });

        for (int i = 0; i < content.getChildCount(); i++) {
            ViewPool.recycleView(content.getChildAt(i));
        }
        content.removeAllViews();
        MessageProcessor processor = ProcessorFactory.getProcessorMap().get(message.getMsgType());
        if (processor == null) {
            processor = ProcessorFactory.getProcessorMap().get(ProcessorFactory.DEFAULT_PROCESSOR);
        }
        final int itemPosition = position;
        processor.processChatView(content, new IMessageItem() {
            @Override
            public Context getContext() {
                return row.getContext();
            }

            @Override
            public IMMessage getMessage() {
                return message;
            }

            @Override
            public int getPosition() {
                return itemPosition;
            }

            @Override
            public Handler getHandler() {
                return mHandler;
            }

            @Override
            public ProgressBar getProgressBar() {
                return row.getProgressBar();
            }

            @Override
            public ImageView getErrImageView() {
                return row.getErrImageView();
            }

            @Override
            public TextView getStatusView() {
                return row.getStatusView();
            }

            @Override
            public TextView getExtInfoView() {
                return row.getExtInfoView();
            }
        });
    }
}
