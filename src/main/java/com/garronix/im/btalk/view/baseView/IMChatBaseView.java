/*
 * Renders one IMMessage as a chat row: sent messages on the right side, received ones on the left,
 * and direction 2 as plain text in the time label. setMessage picks a MessageProcessor from
 * ProcessorFactory by message type, falling back to the default one. The processor fills the
 * progress bar, time, error icon, content and cancel views, while this view handles margins,
 * avatars, click listeners and context-menu registration. Child views are bound in
 * onFinishInflate, so every layout method needs inflation done first. The IMessageItem getters
 * read the bound message to choose left or right views, so they are only usable after setMessage.
 */
package com.garronix.im.btalk.view.baseView;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garronix.im.base.common.BtalkIMApp;
import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.common.FacebookImageUtil;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.util.NetworkUtils;
import com.garronix.im.base.util.Utils;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.adapter.ChatViewAdapter;
import com.garronix.im.btalk.util.ResourceUtils;
import com.garronix.im.btalk.view.baseView.processor.MessageProcessor;
import com.garronix.im.btalk.view.baseView.processor.ProcessorFactory;
import com.garronix.im.btalk.view.messageview.PureImageMsgView;
import com.garronix.im.btalk.view.messageview.VideoMsgView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.obdetro.watermark.utils.SizeUtil;

/**
 * 单聊和群聊的基类
 *
 */
public class IMChatBaseView extends RelativeLayout implements IMessageItem {
    public static final String TAG = IMChatBaseView.class.getSimpleName();
    protected RelativeLayout mContainerLayout; //上层容器布局

    protected LinearLayout mLeftWrapper; //用于TextView和UploadMsgView合并时使用
    protected LinearLayout mRightWrapper; //用于TextView和UploadMsgView合并时使用
    protected LinearLayout mLeftChatView; //用于存储left数据
    protected TextView mLeftNickName; //左边的昵称
    protected TextView mDepartmentName; //左边的部门名字

    protected ProgressBar mLeftProgressBar;
    protected ImageView mLeftSendFailureImageView;
    protected SimpleDraweeView mLeftRoundedImageView;

    protected LinearLayout mRightChatView;
    protected ProgressBar mRightProgressBar;
    protected ImageView mRightSendFailureImageView;
    protected SimpleDraweeView mRightRoundedImageView;

    protected TextView mTimeTextView;
    protected TextView statusView;

    //发送的视频消息：发送体中的扩展消息显示字段
    protected TextView mLeftMsgExtInfo;
    protected TextView mRightMsgExtInfo;
    protected ImageView mLeftCancelImageView;
    protected ImageView mRightCancelImageView;

    protected ChatViewAdapter.ContextMenuRegister contextMenuRegister;
    protected ChatViewAdapter.LeftImageLongClickHandler leftImageLongClickHandler;
    protected ChatViewAdapter.AvatarImageClickHandler avatarImageClickHandler;
    protected ChatViewAdapter.UserProfileHandler userProfileHandler;
    private ChatViewAdapter.RightErrorImageClickHandler rightErrorImageClickHandler;

    protected IMMessage message;
    protected int position;
    protected Handler handler;
    /**
     * Set once in the constructor from Utils.dipToPixels(context, 8); setInitView uses it as the
     * top and bottom margin of the time text.
     */
    protected int m8dp;
    protected int m48dp;
    /**
     * Side gap in pixels from DEFAULT_MARGIN via SizeUtil.dp2px; setLeftVisible and
     * setRightVisible put it on the side away from the avatar.
     */
    private int mMargin;

    protected Context context;
    private static final int DEFAULT_MARGIN = 40; //用来设置单聊界面子控件距左右两边的距离

    public IMChatBaseView(Context context) {
        this(context, null);
    }

    public IMChatBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so init and the pixel sizes are computed for every
     * instance, before inflation binds any child view.
     */
    public IMChatBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(context);
        m8dp = Utils.dipToPixels(context, 8);
        m48dp = Utils.dipToPixels(context, 48);
    }

    private void init(Context context) {
        this.context = context;
        mMargin = SizeUtil.dp2px(getContext(), DEFAULT_MARGIN);
    }

    /**
     * onFinishInflate()：View类提供的方法---当View中所有的子控件均被映射成xml后触发。 在View创建的最后一步，它就是用来将View在xml中定义的所有控件映射成具体的对象。
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child lookups must run after inflation; every other method here dereferences the fields
        // this call fills.
        findViewById();
    }

    /**
     * 初始View
     */
    private void setInitView() {
        // Runs on each setMessage call so the time text always has m8dp above and below, while its
        // left and right margins are kept as they were.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTimeTextView.getLayoutParams();
        params.setMargins(params.leftMargin, m8dp, params.rightMargin, m8dp);
        mTimeTextView.setLayoutParams(params);
    }

    /**
     * 设置左边布局的属性
     */
    public void setLeftVisible() {
        mLeftNickName.setVisibility(View.VISIBLE);
        mDepartmentName.setVisibility(View.VISIBLE);
        mLeftChatView.setVisibility(View.VISIBLE);
        mLeftWrapper.setVisibility(View.VISIBLE);
        mLeftRoundedImageView.setVisibility(View.VISIBLE);
        // Alpha is reset to fully opaque on every bind, undoing any earlier change to the avatar's
        // transparency.
        mLeftRoundedImageView.setAlpha(1f);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLeftWrapper.getLayoutParams();
        // Places the left bubble under the nickname row; the right margin of mMargin keeps the
        // bubble off the far edge, and the bottom margin adds 8 dp below it.
        params.addRule(RelativeLayout.BELOW, R.id.nickname_left);
        params.setMargins(0, 0, mMargin, SizeUtil.dp2px(getContext(), 8));
        mLeftWrapper.setLayoutParams(params);
    }

    /**
     * 设置右边的布局属性
     */
    public void setRightVisible() {
        mRightChatView.setVisibility(View.VISIBLE);
        mRightWrapper.setVisibility(View.VISIBLE);
        mRightRoundedImageView.setVisibility(View.VISIBLE);
        mRightRoundedImageView.setAlpha(1f);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRightWrapper.getLayoutParams();
        // LEFT_OF works on every API level; START_OF exists only from API 17, so it is added there
        // as well for layout-direction-aware placement.
        params.addRule(RelativeLayout.LEFT_OF, R.id.imageview_right);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            params.addRule(RelativeLayout.START_OF, R.id.imageview_right);
        }
        // Mirror of the left side: the mMargin gap sits on the left, away from the avatar.
        params.setMargins(mMargin, 0, 0, SizeUtil.dp2px(getContext(), 8));
        mRightWrapper.setLayoutParams(params);
    }

    /**
     * 初始化所有子控件的属性
     */
    protected void setInVisible() {
        // Hides every direct child except the container, then every child of the container, and
        // clears the nickname and department text so no earlier sender info stays visible.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v != mContainerLayout)
                v.setVisibility(View.GONE);
        }

        for (int j = 0; j < mContainerLayout.getChildCount(); j++) {
            View v = mContainerLayout.getChildAt(j);
            v.setVisibility(View.GONE);
        }

        mLeftNickName.setText(null);
        mDepartmentName.setText(null);
    }

    /**
     * 初始组件
     */
    protected void findViewById() {
        mContainerLayout = (RelativeLayout) findViewById(R.id.container_layout);

        mLeftWrapper = (LinearLayout) findViewById(R.id.chatview_left_wrapper);
        mRightWrapper = (LinearLayout) findViewById(R.id.chatview_right_wrapper);

        mLeftChatView = (LinearLayout) findViewById(R.id.chatview_left);
        mLeftNickName = (TextView) findViewById(R.id.nickname_left); //左边的昵称
        mDepartmentName = (TextView) findViewById(R.id.department_left); //左边的部门名字
        mLeftProgressBar = (ProgressBar) findViewById(R.id.message_progress_left);
        mLeftSendFailureImageView = (ImageView) findViewById(R.id.send_failure_icon_left);
        mLeftRoundedImageView = (SimpleDraweeView) findViewById(R.id.imageview_left);

        mRightChatView = (LinearLayout) findViewById(R.id.chatview_right);
        mRightProgressBar = (ProgressBar) findViewById(R.id.message_progress_right);
        mRightSendFailureImageView = (ImageView) findViewById(R.id.send_failure_icon_right);
        mRightRoundedImageView = (SimpleDraweeView) findViewById(R.id.imageview_right);

        mTimeTextView = (TextView) findViewById(R.id.textview_time);
        statusView = (TextView) findViewById(R.id.txt_status);
        mLeftMsgExtInfo = (TextView) findViewById(R.id.atom_msg_ext_info_left);
        mRightMsgExtInfo = (TextView) findViewById(R.id.atom_msg_ext_info_right);
        mLeftCancelImageView = (ImageView) findViewById(R.id.send_cancel_icon_left);
        mRightCancelImageView = (ImageView) findViewById(R.id.send_cancel_icon_right);
    }

    /**
     * With isShow false the nickname and department are hidden and the bubble is pinned to the
     * avatar's top; true clears that rule again, since an anchor id of 0 removes a RelativeLayout
     * rule. setLeftVisible, called by setMessage, makes the nickname visible again, so a false
     * call only holds until the next setMessage.
     */
    public void setNickStatus(boolean isShow) {
        if (isShow) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLeftWrapper.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_TOP, 0);
            mLeftWrapper.setLayoutParams(params);
        } else {
            mLeftNickName.setVisibility(View.GONE);
            mDepartmentName.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLeftWrapper.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_TOP, R.id.imageview_left);
            mLeftWrapper.setLayoutParams(params);
        }
    }

    /**
     * 初始化字体大小设置
     */
    public void initFontSize() {
        // Mode 1 subtracts the ResourceUtils interval from the base dimension sizes, mode 3 adds
        // it, mode 2 uses them as they are, and any other value leaves the sizes unchanged. For
        // example, with a 24 px base and a 4 px interval the nickname gets 20 px in mode 1 and 28
        // px in mode 3. Sizes are set in raw pixels, so no further scaling is applied.
        switch (CurrentPreference.getInstance().getFontSizeMode()) {
            case 1: // 小号字体
                float fontSizeSmaller = context.getResources().getDimensionPixelSize(R.dimen.atom_ui_text_size_smaller) - ResourceUtils.getFontSizeIntervalPX(context);
                mLeftNickName.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeSmaller);
                mDepartmentName.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeSmaller);
                mTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.atom_ui_text_size_small) - ResourceUtils.getFontSizeIntervalPX(context));
                break;
            case 2: // 标准字体
                fontSizeSmaller = context.getResources().getDimensionPixelSize(R.dimen.atom_ui_text_size_smaller);
                mLeftNickName.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeSmaller);
                mDepartmentName.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeSmaller);
                mTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.atom_ui_text_size_small));
                break;
            case 3: // 大号字体
                float fontSizeLarger = context.getResources().getDimensionPixelSize(R.dimen.atom_ui_text_size_smaller) + ResourceUtils.getFontSizeIntervalPX(context);
                mLeftNickName.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeLarger);
                mDepartmentName.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeLarger);
                mTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.atom_ui_text_size_small) + ResourceUtils.getFontSizeIntervalPX(context));
                break;
            default:
                break;
        }
    }

    public void setLeftNickName(String text) {
        mLeftNickName.setText(text);
    }

    /**
     * 设置聊天框中的所有消息
     * @param adapter              adapter
     * @param handler              handler
     * @param message              message
     * @param position             item的位置
     */
    public void setMessage(ChatViewAdapter adapter, Handler handler,
                           final IMMessage message, int position) {
        // Position and handler are stored so the IMessageItem getters, which processors can reach
        // through the this argument, return them.
        this.message = message;
        this.position = position;
        this.handler = handler;

        // Unknown message types fall back to the DEFAULT_PROCESSOR entry, so a message of any type
        // gets a processor as long as that entry exists.
        MessageProcessor messageProcessor = ProcessorFactory.getProcessorMap().get(message.getMsgType());
        if (messageProcessor == null) {
            messageProcessor = ProcessorFactory.getProcessorMap().get(ProcessorFactory.DEFAULT_PROCESSOR);
        }
        // Captured once so the left-side click listeners report the sender of the message bound in
        // this call.
        final String uid = message.getFromID();

        setInitView();
        if (message.getDirection() == IMMessage.DIRECTION_SEND) { //发送的消息
            setRightVisible();
            // Set before any processor call, so processors can see which side the message renders
            // on.
            message.position = IMMessage.RIGHT;
            setChatViewBackground(message, messageProcessor);

            // Old content views go back to ViewPool one by one before removeAllViews; recycling
            // after removal would find no children.
            if (mRightChatView.getChildCount() > 0) {

                for (int i = 0; i < mRightChatView.getChildCount(); i++) {
                    ViewPool.recycleView(mRightChatView.getChildAt(i));
                }
                mRightChatView.removeAllViews();
            }
            //移除末尾的PureImageMsgView或VideoMsgView
            if (mRightWrapper.getChildAt(mRightWrapper.getChildCount() - 1) instanceof PureImageMsgView || mRightWrapper.getChildAt(mRightWrapper.getChildCount() - 1) instanceof VideoMsgView) {
                mRightWrapper.removeViewAt(mRightWrapper.getChildCount() - 1);
            }
            mRightMsgExtInfo.setVisibility(View.GONE);

            // Processor order: progress bar, time text, error icon, then content and cancel icon;
            // the content view is made visible before processChatView fills it.
            messageProcessor.processProgressbar(mRightProgressBar, this);
            messageProcessor.processTimeText(mTimeTextView, this, adapter);
            messageProcessor.processErrorImageView(mRightSendFailureImageView, this);
            mRightChatView.setVisibility(View.VISIBLE);
            messageProcessor.processChatView(mRightChatView, this);
            messageProcessor.processCancelView(mRightCancelImageView, this, mCancelImageClickHandler);

            // Clears long-click listeners on every child of the content view and wrapper after the
            // processor ran, so any listener it set on them is dropped; the wrapper itself is not
            // touched here.
            for (int i = 0; i < mRightChatView.getChildCount(); i++) {
                mRightChatView.getChildAt(i).setOnLongClickListener(null);
            }
            for (int i = 0; i < mRightWrapper.getChildCount(); i++) {
                mRightWrapper.getChildAt(i).setOnLongClickListener(null);
            }

            // An empty header source asks userProfileHandler to load the avatar by sender id, with
            // no name view; this call has no null check, so that handler must be set before such a
            // message is bound. Otherwise the image is loaded through FacebookImageUtil with the
            // small cache.
            if (TextUtils.isEmpty(message.getFromHeaderSrc())) {
                userProfileHandler.requestAvatarAndName(uid, mRightRoundedImageView, null);
            } else {
                FacebookImageUtil.loadWithCache(message.getFromHeaderSrc(), mRightRoundedImageView, ImageRequest.CacheChoice.SMALL, true);
            }

            // The wrapper carries the bound message as its tag when it is handed to
            // contextMenuRegister, which may be absent.
            mRightWrapper.setTag(message);
            if (contextMenuRegister != null) {
                contextMenuRegister.registerContextMenu(mRightWrapper);
            }

            // Clickable is reset on every bind, since a click below switches it off.
            mRightSendFailureImageView.setClickable(true);
            mRightSendFailureImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switched off before the handler runs, so further taps are ignored until the
                    // check below or the next bind enables it again.
                    mRightSendFailureImageView.setClickable(false);
                    if (rightErrorImageClickHandler != null) {
                        rightErrorImageClickHandler.onRightErrorImageClickEvent(message);
                    }
                    // 网络未连接且消息发送失败时恢复可点击,以便再次重发
                    NetworkUtils.ConnectStatus connectStatus = NetworkUtils.isConnection(BtalkIMApp.getContext());
                    if (!(connectStatus == NetworkUtils.ConnectStatus.connected) && message.getIsSuccess() == 3) {
                        mRightSendFailureImageView.setClickable(true);
                    }
                }
            });

            // The sent-side avatar always reports the current user's id from CurrentPreference,
            // not the message's from id.
            mRightRoundedImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (avatarImageClickHandler != null) {
                        avatarImageClickHandler.onAvatarImageClickEvent(CurrentPreference.getInstance().getUserId());
                    }
                }
            });
        } else if (message.getDirection() == IMMessage.DIRECTION_RECV) { //收到的消息
            // Cleared before processing; the final department text is set again after the
            // listeners below.
            mDepartmentName.setText("");
            setLeftVisible();
            message.position = IMMessage.LEFT;
            setChatViewBackground(message, messageProcessor);

            // Same recycle-then-remove sequence as the sent side.
            if (mLeftChatView.getChildCount() > 0) {

                for (int i = 0; i < mLeftChatView.getChildCount(); i++) {
                    ViewPool.recycleView(mLeftChatView.getChildAt(i));
                }
                mLeftChatView.removeAllViews();
            }
            //移除开头的PureImageMsgView或VideoMsgView
            if (mLeftWrapper.getChildAt(0) instanceof PureImageMsgView || mLeftWrapper.getChildAt(0) instanceof VideoMsgView) {
                mLeftWrapper.removeViewAt(0);
            }
            mLeftMsgExtInfo.setVisibility(View.GONE);

            messageProcessor.processProgressbar(mLeftProgressBar, this);
            messageProcessor.processTimeText(mTimeTextView, this, adapter);
            messageProcessor.processErrorImageView(mLeftSendFailureImageView, this);
            mLeftChatView.setVisibility(View.VISIBLE);
            messageProcessor.processChatView(mLeftChatView, this);
            messageProcessor.processCancelView(mLeftCancelImageView, this, mCancelImageClickHandler);

            for (int i = 0; i < mLeftChatView.getChildCount(); i++) {
                mLeftChatView.getChildAt(i).setOnLongClickListener(null);
            }
            for (int i = 0; i < mLeftWrapper.getChildCount(); i++) {
                mLeftWrapper.getChildAt(i).setOnLongClickListener(null);
            }

            // Unlike the sent side, this avatar reports the sender's id.
            mLeftRoundedImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (avatarImageClickHandler != null) {
                        avatarImageClickHandler.onAvatarImageClickEvent(uid);
                    }
                }
            });

            // Returns true so the long press is consumed; the nickname is read at press time, so
            // it is the sender name set below.
            mLeftRoundedImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (leftImageLongClickHandler != null) {
                        leftImageLongClickHandler.onLeftImageLongClickEvent(uid, mLeftNickName.getText().toString());
                    }
                    return true;
                }
            });

            mLeftNickName.setText(message.getFromUserName());
            // Keeps only the text after the last '/': "A/B/C" gives "C" and the row shows "-C";
            // with no '/' lastIndexOf gives -1, so the whole string is kept.
            String departName = message.getFromDepartment().substring(message.getFromDepartment().lastIndexOf("/") + 1);
            mDepartmentName.setText("-" + departName);
            // Received avatars always load from the header source, with no fallback to
            // userProfileHandler as on the sent side.
            FacebookImageUtil.loadWithCache(message.getFromHeaderSrc(), mLeftRoundedImageView, ImageRequest.CacheChoice.SMALL, true);
            mLeftWrapper.setTag(message);
            if (contextMenuRegister != null) {
                contextMenuRegister.registerContextMenu(mLeftWrapper);
            }
        } else if (message.getDirection() == 2) { //界面中间显示的消息
            mTimeTextView.setVisibility(VISIBLE);
            mTimeTextView.setText(message.getBody());
        }
    }

    /**
     * When needParentBackground is false both sides are cleared; otherwise only the side matching
     * the direction gets its bubble drawable, and the other side keeps whatever background it had.
     */
    private void setChatViewBackground(IMMessage msg, MessageProcessor mp) {
        if (!mp.needParentBackground()) {
            mRightChatView.setBackground(null);
            mLeftChatView.setBackground(null);
            return;
        }

        if (msg.getDirection() == IMMessage.DIRECTION_SEND) {
            mRightChatView.setBackground(getResources().getDrawable(R.drawable.atom_ui_background_right_msg));
        }
        if (msg.getDirection() == IMMessage.DIRECTION_RECV) {
            mLeftChatView.setBackground(getResources().getDrawable(R.drawable.atom_ui_background_default_msg));
        }

    }

    /**
     * Listeners read this and the avatar handler field at click time, so they may be set before or
     * after setMessage; a null handler makes the click do nothing.
     */
    public void setLeftImageLongClickHandler(ChatViewAdapter.LeftImageLongClickHandler leftImageLongClickHandler) {
        this.leftImageLongClickHandler = leftImageLongClickHandler;
    }

    public void setAvatarImageClickHandler(ChatViewAdapter.AvatarImageClickHandler avatarImageClickHandler) {
        this.avatarImageClickHandler = avatarImageClickHandler;
    }

    public void setRightErrorImageClickHandler(ChatViewAdapter.RightErrorImageClickHandler rightErrorImageClickHandler) {
        this.rightErrorImageClickHandler = rightErrorImageClickHandler;
    }

    /** 点击取消发送视频icon触发*/
    private ChatViewAdapter.CancelImageClickHandler mCancelImageClickHandler;

    public void setCancelImageClickHandler(ChatViewAdapter.CancelImageClickHandler cancelImageClickHandler) {
        this.mCancelImageClickHandler = cancelImageClickHandler;
    }

    public void setUserProfileHandler(ChatViewAdapter.UserProfileHandler userProfileHandler) {
        this.userProfileHandler = userProfileHandler;
    }

    /**
     * Read at bind time, so a register set after setMessage takes effect only from the next bind.
     */
    public void setContextMenuRegister(ChatViewAdapter.ContextMenuRegister contextMenuRegister) {
        this.contextMenuRegister = contextMenuRegister;
    }

    @Override
    public IMMessage getMessage() {
        return message;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * 通过IMessageItem接口，获取ProgressBar的方法
     */
    @Override
    public ProgressBar getProgressBar() {
        // Any direction other than DIRECTION_SEND, including 2, returns the left-side view.
        if (message.getDirection() == IMMessage.DIRECTION_SEND)
            return mRightProgressBar;
        else {
            return mLeftProgressBar; //left 和 right两个view，需要根据message的类型进行不同的处理。
        }
    }

    /**
     * 通过IMessageItem接口，获取ErrImageView的方法
     */
    @Override
    public ImageView getErrImageView() {
        if (message.getDirection() == IMMessage.DIRECTION_SEND)
            return mRightSendFailureImageView;
        else {
            return mLeftSendFailureImageView; //left 和 right两个view，需要根据message的类型进行不同的处理。
        }
    }

    /**
     * 通过IMessageItem接口，获取StatusView的方法
     */
    @Override
    public TextView getStatusView() {
        // One status view serves both sides, whatever the direction.
        return statusView;
    }

    /**
     * 获取mMsgExInfo
     */
    @Override
    public TextView getExtInfoView() {
        if (message.getDirection() == IMMessage.DIRECTION_SEND)
            return mRightMsgExtInfo;
        else {
            return mLeftMsgExtInfo; //left 和 right两个view，需要根据message的类型进行不同的处理。
        }
    }
}
