/*
 * Shows a collapsible banner above a chat that announces an ongoing audio or video call and lets
 * the user join it. initView must run first: it stores the room, fills the title text, colours the
 * join button by whether the current user is already a member, and installs a paged member adapter
 * whose page changes redraw the dot indicator. Tapping the collapsed title row expands the prompt,
 * pager, dots and bottom bar, and cancel collapses them again. The join path reads both the stored
 * room and the listener's jid, so setIVChatTopHintListener must also be called before the join
 * button is tapped.
 */
package com.garronix.im.btalk.view.trtc;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.module.AVChatMember;
import com.garronix.im.base.module.AVMediaType;
import com.garronix.im.base.module.AVRoomInfo;
import com.garronix.im.base.transit.IVChatTopHintListener;
import com.garronix.im.base.trtc.TRTCManger;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.Utils;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.adapter.ChatTopAVChatAdapter;
import com.garronix.im.btalk.trtc.JumpVChatActivityImpl;
import com.garronix.im.btalk.util.StringUtil;
import com.garronix.im.btalk.view.AutoHeightViewPager;
import com.garronix.im.btalk.view.DotFile;
import com.garronix.im.permission.PermissionCallback;
import com.garronix.im.permission.PermissionDispatcher;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;
import com.evsafen.standardwormpex.toast.ShadowToast;

import de.greenrobot.event.EventBus;

import java.util.List;

public class VChatTopHintView extends FrameLayout {

    private static final String TAG = "VChatTopHintView";
    @BindView(R.id.atom_chat_top_hint_title_ll)
    LinearLayout joinTitle_ll;
    @BindView(R.id.atom_chat_top_hint_title)
    TextView joinTitle_tv;
    @BindView(R.id.atom_chat_top_hint_content)
    TextView joinContent_tv;
    @BindView(R.id.atom_chat_top_hint_bottom)
    LinearLayout topBottom_ll;
    @BindView(R.id.atom_chat_top_hint_vp)
    AutoHeightViewPager mHintChatViewPager;
    @BindView(R.id.atom_chat_top_hint_indicate)
    LinearLayout mIndicate_ll;
    @BindView(R.id.atom_chat_top_hint_enter)
    TextView mEnterRoomView;
    private IVChatTopHintListener mIVChatTopHintListener;
    private ChatTopAVChatAdapter mAdapter;
    private ImageView[] mIndicatorImages;
    private AVRoomInfo mAVRoomInfo;
    /**
     * Each view instance takes its own request code once; the permission callback acts only when
     * the returned code matches it, so results for other requests are ignored.
     */
    private final int SEND_VIDEO = PermissionDispatcher.getRequestCode();

    public VChatTopHintView(Context context) {
        super(context);
        init(context);
    }

    public VChatTopHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public VChatTopHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Collapses the banner to the title row alone, hiding the prompt, member pager, indicator dots
     * and bottom bar.
     */
    @OnClick(R.id.atom_chat_top_hint_cancel)
    public void cancel(View v) {
        joinTitle_ll.setVisibility(VISIBLE);
        joinContent_tv.setVisibility(GONE);
        mHintChatViewPager.setVisibility(GONE);
        mIndicate_ll.setVisibility(GONE);
        topBottom_ll.setVisibility(GONE);
    }

    /**
     * The inverse of cancel: hides the title row and reveals the prompt, pager, dots and bottom
     * bar.
     */
    @OnClick(R.id.atom_chat_top_hint_title_ll)
    public void openShow(View view) {
        joinTitle_ll.setVisibility(GONE);
        joinContent_tv.setVisibility(VISIBLE);
        mHintChatViewPager.setVisibility(VISIBLE);
        mIndicate_ll.setVisibility(VISIBLE);
        topBottom_ll.setVisibility(VISIBLE);

    }

    @OnClick(R.id.atom_chat_top_hint_enter)
    public void enter(View view) {
        // A join is attempted only when no call service is running and the lower-cased current
        // user id is not among the room's members; if either fails, control goes to the
        // already-in-a-room toast instead.
        if (!TRTCManger.getInstance().isRunningService() && !isExistInRoomInfo(
                CurrentPreference.getInstance().getUserId().toLowerCase(),
                mAVRoomInfo.getMembers())) {
            Log.u("BJniUtil_AVRoom", "joinAVRoom: roomId:" + mAVRoomInfo.getAvRoomId());
            // Camera, microphone and both storage permissions are requested together, and the cast
            // requires this view's context to be an Activity.
            PermissionDispatcher
                    .requestPermissionWithCheck((Activity) getContext(), new int[]{
                            PermissionDispatcher.CAMERA,
                            PermissionDispatcher.RECORD_AUDIO,
                            PermissionDispatcher.WRITE_STORAGE,
                            PermissionDispatcher.READ_STORAGE,
                    }, new PermissionCallback() {
                        @Override
                        public void responsePermission(int requestCode, boolean isAllow) {
                            // Any refusal shows a long toast that points the user to the system
                            // settings for these permissions.
                            if (!isAllow) { //不同意授权
                                if (requestCode == SEND_VIDEO) {
                                    ShadowToast.show(Toast
                                            .makeText(ApplicationUtil.getContext(),
                                                    "请在设置中打开存储权限，相机权限和麦克风权限，否则无法正常使用此功能",
                                                    Toast.LENGTH_LONG));
                                }
                            } else {//同意授权
                                if (requestCode == SEND_VIDEO) {
                                    // The join is posted to the main handler, so the call screen
                                    // is opened on the UI thread whatever thread delivers the
                                    // permission result.
                                    HandlerProvider.getMainHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The listener's jid is stored on the room and also
                                            // passed to joinAVRoom, so both carry the same
                                            // conversation id.
                                            mAVRoomInfo.setConversationToId(
                                                    mIVChatTopHintListener.getJid());
                                            JumpVChatActivityImpl.getInstance()
                                                    .joinAVRoom(mAVRoomInfo,
                                                            mIVChatTopHintListener
                                                                    .getJid());
                                        }
                                    });
                                }
                            }
                        }
                    }, SEND_VIDEO);

        } else {
            ShadowToast.show(Toast
                    .makeText(ApplicationUtil.getApplication(),
                            "已在其他聊天室中", Toast.LENGTH_LONG));
            // Posts AVChatOpenOrCloseActivityEvent(true) on the default EventBus for subscribers
            // elsewhere to handle.
            EventBus.getDefault().post(new EventBusEvent.AVChatOpenOrCloseActivityEvent(true));
        }
    }

    /**
     * Inflates the layout attached to this frame and binds the annotated fields and click
     * handlers. Every constructor calls this, so the bound views exist before any public method
     * runs.
     */
    private void init(Context context) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.atom_ui_chat_top, this, true);
        ButterKnife.bind(view);
    }

    public void initView(AVRoomInfo roomInfo) {
        mAVRoomInfo = roomInfo;
        initText(roomInfo);
        if (mAdapter != null) {
            mAdapter = null;
        }
        // The button colour shows the membership check: one colour when the user is absent from
        // the members, another when the user is already present.
        if (!isExistInRoomInfo(CurrentPreference.getInstance().getUserId().toLowerCase(),
                roomInfo.getMembers())) {
            mEnterRoomView.setTextColor(
                    getResources().getColor(R.color.atom_ui_vchat_float_windows_color));
        } else {
            mEnterRoomView.setTextColor(
                    getResources().getColor(R.color.atom_ui_vchat_bottom_text_color));
        }
        // A new adapter is built on each call, and the indicator starts on page 0 to match the
        // freshly set adapter.
        mAdapter = new ChatTopAVChatAdapter(getContext(), roomInfo);
        mHintChatViewPager.setAdapter(mAdapter);
        initIndicator(0);
        // Only page selection is handled: each selected page rebuilds the dots with that page
        // marked.
        mHintChatViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                initIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Linear scan over the members. It returns false for a null list or a blank id and skips
     * members without user info. The match is exact and case-sensitive, so callers lower-case the
     * id and the stored ids must use the same case.
     */
    private boolean isExistInRoomInfo(String userId, List<AVChatMember> avChatMember) {
        if (avChatMember == null || StringUtil.isBlank(userId)) {
            return false;
        }
        for (AVChatMember item : avChatMember) {
            if (item.getUserInfo() != null && userId.equals(item.getUserInfo().userId)) {
                return true;
            }
        }
        return false;
    }


    private void initText(AVRoomInfo info) {
        String text;
        // Only the video and audio type codes set text; any other type leaves the title and prompt
        // unchanged. The title embeds the member count, for example three members on a video call
        // give "3人正在视频通话中".
        if (info.getAvRoomMediaType() == AVMediaType.AVMediaType_Video.getType()) {
            text = "视频";
            joinTitle_tv.setText(String.format("%s人正在%s通话中", info.getMembers().size(), text));
            joinContent_tv.setText(String.format("是否加入%s通话", text));
        }
        if (info.getAvRoomMediaType() == AVMediaType.AVMediaType_Audio.getType()) {
            text = "语音";
            joinTitle_tv.setText(String.format("%s人正在%s通话中", info.getMembers().size(), text));
            joinContent_tv.setText(String.format("是否加入%s通话", text));
        }
    }

    /**
     * Rebuilds the dots from scratch. With no pages nothing is added; with one page the row is
     * hidden; otherwise each page gets a 4dp dot with 4dp margins on every side. The row copies
     * the pager's visibility so a collapsed banner stays collapsed, and the dot at index is
     * disabled so its state drawable marks the current page. For example, with 3 pages and index
     * 1, dots 0 and 2 stay enabled and dot 1 is disabled.
     */
    public void initIndicator(int index) {
        mIndicate_ll.removeAllViews();
        int count = mAdapter.getCount();
        if (count <= 0) {
            return;
        }
        if (count == 1) {
            mIndicate_ll.setVisibility(GONE);
        } else {
            mIndicate_ll.setVisibility(mHintChatViewPager.getVisibility());
            mIndicatorImages = new ImageView[count];
            int height = Utils.dipToPixels(getContext(), 4.0F);
            int width = Utils.dipToPixels(getContext(), 4.0F);
            int length = Utils.dipToPixels(getContext(), 4.0F);
            for (int i = 0; i < count; i++) {
                ImageView imageView = new ImageView(getContext());
                // The tag records the page position that this dot stands for.
                imageView.setTag(i);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,
                        height);
                layoutParams.setMargins(length, length, length, length);
                Drawable drawable = new DotFile(getContext()).setStateDrawable();
                imageView.setBackgroundDrawable(drawable);
                imageView.setEnabled(true);

                mIndicate_ll.addView(imageView, layoutParams);
                mIndicatorImages[i] = imageView;
            }
            mIndicatorImages[index].setEnabled(false);
        }
    }

    /**
     * This must be set before the join path runs, because the posted runnable reads the jid from
     * this listener.
     */
    public void setIVChatTopHintListener(IVChatTopHintListener IVChatTopHintListener) {
        mIVChatTopHintListener = IVChatTopHintListener;
    }

}
