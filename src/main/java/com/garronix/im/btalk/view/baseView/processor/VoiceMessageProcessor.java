/*
 * Draws the chat bubble for voice messages of type 2, with separate paths for sent and received
 * messages. Each path sets the progress and error indicators from getIsSuccess() (1 shows
 * progress, 2 hides it, 3 shows the error icon). It then asks ChatTextHelper.turnText2SoundObj for
 * the sound details, passing a callback that updates isSuccess and posts indicator changes to the
 * item's Handler. With no sound object, the message body is shown as plain text; otherwise a
 * pooled VoiceMsgView is added and the length label shows "mm:ss". Other message types or
 * directions add no bubble.
 */
package com.garronix.im.btalk.view.baseView.processor;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.structs.TransitSoundJSON;
import com.garronix.im.base.util.ChatTextHelper;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.view.baseView.IMessageItem;
import com.garronix.im.btalk.view.baseView.ViewPool;
import com.garronix.im.btalk.view.messageview.VoiceMsgView;

public class VoiceMessageProcessor extends DefaultMessageProcessor {

    public static final String TAG = "VoiceMessageProcessor";

    @Override
    public void processChatView(ViewGroup linearLayout, IMessageItem item) {
        IMMessage msg = item.getMessage();
        // Messages in neither direction fall through without adding anything.
        if (msg.getDirection() == IMMessage.DIRECTION_RECV) {
            receiveVoice(linearLayout, item);
        } else if (msg.getDirection() == IMMessage.DIRECTION_SEND) {
            sendVoice(linearLayout, item);
        }
    }

    private void sendVoice(ViewGroup linearLayout, IMessageItem item) {
        final IMMessage msg = item.getMessage();
        final ProgressBar progressBar = item.getProgressBar();
        final ImageView errorImg = item.getErrImageView();
        TextView statusView = item.getStatusView();
        TextView lengthView = item.getExtInfoView();
        // The length label is made visible before the type check, so it stays visible even when
        // the type is not 2.
        lengthView.setVisibility(View.VISIBLE);
        final Handler handler = item.getHandler();
        final Context context = item.getContext();
        // Only message type 2 is drawn here.
        if (msg.getMsgType() == 2) {
            // This path checks the progress bar for null before each use.
            if (msg.getIsSuccess() == 1 && progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            } else if (msg.getIsSuccess() == 2 && progressBar != null) {
                progressBar.setVisibility(View.GONE);
            } else if (msg.getIsSuccess() == 3) {
                errorImg.setVisibility(View.VISIBLE);
            }
            // The boolean is true for sent and false for received. The callback writes isSuccess
            // on the message directly, while view changes go through the item's Handler.
            final TransitSoundJSON ext = ChatTextHelper.turnText2SoundObj(msg, true, new ChatTextHelper.DownloadVoiceCallback() {
                @Override
                public void onComplete(boolean success) {
                    if (success) {
                        msg.setIsSuccess(2);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        });
                    } else {
                        msg.setIsSuccess(3);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                errorImg.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            });
            // Without sound details the raw body is shown as text, with no VoiceMsgView.
            if (ext == null) {
                TextView textView = new TextView(context);
                textView.setText(msg.getBody());
                linearLayout.addView(textView);
            } else {
                // A known file name hides the progress bar whatever the isSuccess code set above.
                if ((!TextUtils.isEmpty(ext.FileName)) && progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                lengthView.setText(getVoiceTime(ext.Seconds));
                LogUtil.d(TAG, "FileName:" + ext.FileName);
                VoiceMsgView voice = ViewPool.getView(VoiceMsgView.class, context);
                voice.init(ext.FileName, ext.Seconds, msg, null);
                voice.initStatus(statusView, msg);
                linearLayout.addView(voice);
            }
        }
    }

    private void receiveVoice(ViewGroup linearLayout, IMessageItem item) {
        final IMMessage msg = item.getMessage();
        final ProgressBar progressBar = item.getProgressBar();
        final ImageView errorImg = item.getErrImageView();
        TextView statusView = item.getStatusView();
        TextView lengthView = item.getExtInfoView();
        lengthView.setVisibility(View.VISIBLE);
        final Handler handler = item.getHandler();
        final Context context = item.getContext();
        if (msg.getMsgType() == 2) {
            // A received message with an empty sender id is marked with code 3 and shows the error
            // icon; no bubble is added.
            if (TextUtils.isEmpty(msg.getFromID())) {//it's data may lose
                msg.setIsSuccess(3);
                errorImg.setVisibility(View.VISIBLE);
                return;
            }

            // Unlike the sent path, the progress bar is used here without a null check.
            if (msg.getIsSuccess() == 1) {
                progressBar.setVisibility(View.VISIBLE);
            } else if (msg.getIsSuccess() == 2) {
                progressBar.setVisibility(View.GONE);
            } else if (msg.getIsSuccess() == 3) {
                errorImg.setVisibility(View.VISIBLE);
            }
            final TransitSoundJSON ext = ChatTextHelper.turnText2SoundObj(msg, false, new ChatTextHelper.DownloadVoiceCallback() {
                @Override
                public void onComplete(boolean success) {
                    if (success) {
                        msg.setIsSuccess(2);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // On success the error icon is also cleared, so a retried download
                                // that succeeds hides an earlier error.
                                errorImg.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        msg.setIsSuccess(3);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                errorImg.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            });
            if (ext == null) {
                TextView textView = new TextView(context);
                textView.setText(msg.getBody());
                linearLayout.addView(textView);
            } else {
                LogUtil.d(TAG, "FileName:" + ext.FileName);
                if (!TextUtils.isEmpty(ext.FileName)) {
                    progressBar.setVisibility(View.GONE);
                }
                lengthView.setText(getVoiceTime(ext.Seconds));

                LogUtil.d(TAG, ext.FileName);

                VoiceMsgView voice = ViewPool.getView(VoiceMsgView.class, context);
                voice.init(ext.FileName, ext.Seconds, msg, null);
                voice.initStatus(statusView, msg);
                // Only received voice bubbles get the rounded-corner background.
                voice.setBackground(item.getContext().getResources().getDrawable(R.drawable.atom_ui_conner_bg));
                linearLayout.addView(voice);
            }
        }
    }

    /**
     * Splits seconds into minutes and remainder. For example, 75 gives 1 and 15, so "01:15"; 600
     * gives "10:00"; 6000 gives "100:00", because minutes are not capped.
     */
    private String getVoiceTime(int second) {
        int minute = second / 60;
        int sec = second % 60;
        return String.format("%s:%s", getFormatTime(minute), getFormatTime(sec));
    }

    private String getFormatTime(int i) {
        // Zero becomes "00", 1 to 9 gain a leading zero, and larger values print as they are.
        return i == 0 ? "00" : (i < 10 ? ("0" + i) : ("" + i));
    }
}
