/*
 * Lays out one VChatVideoItemView per call member in a square grid and lets a single item be
 * enlarged over the visible area. refreshData adds items for new members, updateLayoutParam
 * computes grid params into a reusable list, and updateLayoutGrid applies them by list position;
 * removeView drops items for members who left. Enlargement is tracked by isAmplification and
 * mAmpUserId, which amplificationOrCancel, removeView and the scroll event keep in step, and the
 * grid pass skips the enlarged item so its full-size params survive. Scroll offsets arrive through
 * EventBus, registered only while attached to a window.
 */
package com.garronix.im.btalk.view.trtc;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garronix.im.base.module.AVChatMember;
import com.garronix.im.base.module.AVMemberStatus;
import com.garronix.im.base.trtc.AVChatTXTCViewManager;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.Utils;
import com.evsafen.sdk.utils.Log;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VChatVideoViewLayout extends FrameLayout implements VChatVideoItemView.onAmplificationLisenter {


    private static final String TAG = "VChatVideoViewLayout";
    /**
     * Items in member order; position i pairs with mAllParamList entry i, and indexOf reports
     * positions in this list.
     */
    private ArrayList<VChatVideoItemView> mVideoItemViews;

    /**
     * Screen size is read once in initView, so grid cell sizes do not follow later width changes.
     */
    private int mScreenW;
    private int mScreenH;

    /**
     * Latest vertical scroll offset, used as the top margin of the enlarged item so it sits in the
     * visible part.
     */
    private int mScrollY;

    /**
     * Grid params by position; entries are appended as the item count grows and reused afterwards,
     * never removed, so spare entries are ignored when the grid shrinks.
     */
    private ArrayList<LayoutParams> mAllParamList;

    private int amplificationIndexOf;

    private boolean isAmplification = false;

    private boolean mFullScreen = false;

    /**
     * User id of the enlarged item, or null when nothing is enlarged. It is set and cleared
     * together with isAmplification in amplificationOrCancel, and cleared in removeView.
     */
    private String mAmpUserId;

    public VChatVideoViewLayout(Context context) {
        super(context);
        initView(context);
    }

    public VChatVideoViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VChatVideoViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mVideoItemViews = new ArrayList<>(9);
        mScreenW = Utils.getScreenWidth(context);
        mScreenH = Utils.getScreenHeight(context);
        mAllParamList = new ArrayList<>();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only an enlarged item is refitted, because its height is tied to the parent's height
        // while grid cells depend only on screen width.
        if (mAmpUserId != null) {

            VChatVideoItemView itemByUserId = getItemByUserId(mAmpUserId);

            ViewGroup parent = (ViewGroup) VChatVideoViewLayout.this.getParent();
            final int parentHeight = parent.getHeight();

            if (itemByUserId.getLayoutParams() == null || itemByUserId.getLayoutParams().height != parentHeight) {
                // Posted so the new params are applied after the current size pass, and skipped
                // when the height already matches.
                post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "onSizeChanged, parent.getHeight()=" + parentHeight);
                        LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, parentHeight);
                        lp1.setMargins(0, mScrollY, 0, 0);
                        itemByUserId.setLayoutParams(lp1);
                    }
                });
            }
        }

    }

    /**
     * Precondition: mAllParamList holds at least one entry per item, which updateLayoutParam
     * ensures for the current count.
     */
    public void updateLayoutGrid() {

        ArrayList<LayoutParams> allParamList = mAllParamList;

        for (int i = 0; i < mVideoItemViews.size(); i++) {
            LayoutParams layoutParams = allParamList.get(i);

            VChatVideoItemView mItem = mVideoItemViews.get(i);
            //子View
            String userId = mItem.getAVChatMember().getUserInfo().userId;

            // The enlarged item keeps its full-size params; every other item snaps back to its
            // grid cell.
            if (isAmplification && !TextUtils.isEmpty(mAmpUserId) && mAmpUserId.equals(userId)) {

            } else {
                mItem.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Members with status Connect_Failed get no item; existing items are matched by user id and
     * only refreshed, so a repeated call with the same list adds nothing.
     */
    public void refreshData(List<AVChatMember> avChatMemberList) {
        for (AVChatMember avChatMember : avChatMemberList) {

            if (avChatMember.getStatus() == AVMemberStatus.AVMemberStatus_Connect_Failed.getType()) {
                continue;
            }

            String userId = avChatMember.getUserInfo().userId;

            VChatVideoItemView member = getMember(userId);
            if (member == null) {
                member = new VChatVideoItemView(getContext());
                member.setOnClickLisenter(this);
                mVideoItemViews.add(member);
                // Index 0 places the new item first among children, so it draws beneath items
                // already present, including an enlarged one.
                addView(member, 0);
            }
            member.refreshData(avChatMember);
        }
        updateLayoutParam();
        updateLayoutGrid();
    }


    /**
     * Up to 4 items use 2 columns of screenW/2 squares; 5 or more use 3 columns of screenW/3.
     */
    private void updateLayoutParam() {
        int size = mVideoItemViews.size();
        int columnCount = 3;
        int mItemWidth = 0;
        int mItemHeight = 0;
        if (size <= 4) {
            columnCount = 2;
            mItemWidth = mScreenW / 2;
            mItemHeight = mScreenW / 2;
        } else if (5 <= size) {
            columnCount = 3;
            mItemWidth = mScreenW / 3;
            mItemHeight = mScreenW / 3;
        }

        int index = 0;
        while (index < mVideoItemViews.size()) {
            // Incremented first, so setDateLayoutParam receives 1-based positions 1 to size,
            // appended in order without gaps.
            index++;
            setDateLayoutParam(mItemWidth, mItemHeight, columnCount, index);
        }
    }

    private void setDateLayoutParam(int mItemWidth, int mItemHeight, int columnCount, int index) {
        LayoutParams lp;

        if (mAllParamList.size() < index) {
            lp = new LayoutParams(mItemWidth, mItemHeight);
            mAllParamList.add(lp);
        } else {
            lp = mAllParamList.get(index - 1);
            lp.width = mItemWidth;
            lp.height = mItemHeight;
        }

        // For example, with a 1080-pixel screen and 5 items each cell is 360 square, and the fifth
        // item gets column 4%3 = 1 and row 4/3 = 1, so left and top margins of 360.
        int columnIndex = (index - 1) % columnCount;
        int rowIndex = (index - 1) / columnCount;
        lp.setMargins(mItemWidth * columnIndex, mItemHeight * rowIndex, 0, 0);
    }


    private VChatVideoItemView getMember(String userId) {
        VChatVideoItemView current = null;
        for (VChatVideoItemView mVideoItemView : mVideoItemViews) {
            if (mVideoItemView.getAVChatMember().getUserInfo().userId.equals(userId)) {
                current = mVideoItemView;
                break;
            }
        }
        return current;
    }

    /**
     * Keeps items whose user id appears in the list and removes the rest from both the children
     * and mVideoItemViews; the grid is not recomputed here, and VChatGroupVideoProcessor follows
     * with refreshData, which does that.
     */
    public void removeView(List<AVChatMember> avChatMemberList) {
        Iterator<VChatVideoItemView> iterator = mVideoItemViews.iterator();
        while (iterator.hasNext()) {
            VChatVideoItemView next = iterator.next();
            String userId = next.getAVChatMember().getUserInfo().userId;
            if (!containUserId(avChatMemberList, userId)) {
                // Removing the enlarged item also clears enlargement state and hides the
                // full-screen icon, so later lookups by mAmpUserId do not reach a removed item.
                if (userId.equals(mAmpUserId)) {
                    isAmplification = false;
                    mAmpUserId = null;
                    EventBus.getDefault().post(new EventBusEvent.AVChat.ShowFullScreenIconEvent(false));
                }
                // This is the ViewGroup.removeView(View) overload, not a recursive call;
                // iterator.remove keeps the loop valid while the list shrinks.
                removeView(next);
                iterator.remove();
            }
        }
    }

    public boolean containUserId(List<AVChatMember> avChatMemberList,  String userId) {
        boolean isContain = false;
        for (AVChatMember avChatMember : avChatMemberList) {
            String memberUserId = avChatMember.getUserInfo().userId;
            if (userId.equals(memberUserId)) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }


    public VChatVideoItemView getItemByUserId(String userId) {
        return getMember(userId);
    }


    /**
     * Toggles enlargement; items not in mVideoItemViews are ignored. When something is enlarged,
     * any call cancels, whichever item is passed, and updateLayoutGrid returns every item to its
     * cell because isAmplification is already false. Otherwise the item is sized to full width and
     * the parent's height, offset by mScrollY.
     */
    @Override
    public void amplificationOrCancel(VChatVideoItemView mItem) {
        String userId = mItem.getAVChatMember().getUserInfo().userId;
        final int indexOf = indexOf(userId);
        if (indexOf == -1) {
            return;
        }
        if (isAmplification) {
            isAmplification = false;

            //取消放大

            mAmpUserId = null;

            mItem.amplification(VChatVideoItemView.ShowStatus.SHOW_ONE);

            updateLayoutGrid();
            EventBus.getDefault().post(new EventBusEvent.AVChat.ShowFullScreenIconEvent(false));

        } else {
            isAmplification = true;
            mAmpUserId = userId;

            mItem.amplification(VChatVideoItemView.ShowStatus.SHOW_TWO);


            // List position of the enlarged item at the time it was enlarged.
            amplificationIndexOf = indexOf;
            ViewGroup parent = (ViewGroup) VChatVideoViewLayout.this.getParent();

            LayoutParams lp;
            int parentHeight = parent.getHeight();
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, parentHeight);
            lp.setMargins(0, mScrollY, 0, 0);
            mItem.setLayoutParams(lp);


            // Moving it to the end of the child order makes it draw over every grid cell.
            bringChildToFront(mItem);

            EventBus.getDefault().post(new EventBusEvent.AVChat.ShowFullScreenIconEvent(true));
        }
    }

    /**
     * Cancels only when this user is the one currently enlarged.
     */
    @Override
    public void cancelAmplificationByUserId(String userId) {
        if (isAmplification) {
            int indexOf = indexOf(userId);
            if (indexOf != -1 && userId.equals(mAmpUserId)) {
                VChatVideoItemView itemByUserId = getItemByUserId(userId);
                // isAmplification is true here, so this toggle takes the cancel branch.
                amplificationOrCancel(itemByUserId);
            }
        }
    }

    /**
     * When the share status is NOT_ALLOW or isSub is false, the item leaves enlarged mode, returns
     * to Connect_Success status, full screen ends and the bottom bar is shown again; otherwise the
     * item switches to its screen-share view and is enlarged.
     */
    public void processScreenView(final String userId, boolean isSub) {
        final VChatVideoItemView itemByUserId = getItemByUserId(userId);
        if (AVChatTXTCViewManager.getInstance().isStartSubRemoteByUserId(userId) == AVChatTXTCViewManager.ViewStatus.NOT_ALLOW || !isSub) {

            //取消放大

            itemByUserId.cancelAmplificationByUserId(userId);

            itemByUserId.setStatus(AVMemberStatus.AVMemberStatus_Connect_Success.getType());


            EventBus.getDefault().post(new EventBusEvent.AVChat.FullScreenEvent(false));

            EventBus.getDefault().post(EventBusEvent.AVChat.ShowBottomBarEvent.controlShow(true));

        } else {
            itemByUserId.startScreenShareVIew();
            amplification(itemByUserId);
        }
    }

    /**
     * Returning when this item is already enlarged matters because amplificationOrCancel toggles
     * and would shrink it; cancelling a different enlarged item first makes the final toggle
     * enlarge.
     */
    public void amplification(VChatVideoItemView itemView) {

        if (mAmpUserId != null) {

            String itemUserId = itemView.getAVChatMember().getUserInfo().userId;
            if (itemUserId.equals(mAmpUserId)) {
                return;
            }

            cancelAmplificationByUserId(mAmpUserId);

        }

        amplificationOrCancel(itemView);
    }


    private int indexOf(String userId) {
        for (int i = 0; i < mVideoItemViews.size(); i++) {
            VChatVideoItemView vChatVideoItemView = mVideoItemViews.get(i);
            String id = vChatVideoItemView.getAVChatMember().getUserInfo().userId;
            if (id.equals(userId)) {
                return i;
            }
        }
        return -1;
    }


    @Override
    protected void onAttachedToWindow() {
        // Scroll events reach the layout only while it is attached, and the bus drops its
        // reference on detach.
        EventBus.getDefault().register(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * mScrollY is kept current even when nothing is enlarged, so a later enlargement starts at the
     * right offset; an enlarged item has its top margin moved to follow the scroll.
     */
    public void onEventMainThread(EventBusEvent.AVChatScrollYEvent event) {
        mScrollY = event.scrollY;
        if (isAmplification) {
            Log.d(TAG, "接收到滚动变化:" + mScrollY);
            final VChatVideoItemView itemByUserId = getItemByUserId(mAmpUserId);

            if (itemByUserId != null) {
                final LayoutParams layoutParams = (LayoutParams) itemByUserId.getLayoutParams();
                layoutParams.setMargins(0, mScrollY, 0, 0);

                itemByUserId.setLayoutParams(layoutParams);

            }
        }

    }
}
