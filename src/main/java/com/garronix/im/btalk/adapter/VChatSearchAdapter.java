/*
 * Binds video-chat member search rows with checkboxes and keeps checkMember as the running
 * selection. Selections change through onCheckedChanged (a tap on the box, or on the row, which
 * toggles the box), through checkAllMember, or through setCheckMember. Each path updates bean
 * flags or the list and then hands the whole list to the CheckedChanged listener. The limit from
 * setMaxCheckNumber is checked only in onCheckedChanged, and it starts at 0 until set.
 */
package com.garronix.im.btalk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garronix.im.base.common.FacebookImageUtil;
import com.garronix.im.base.module.VChatSearchBean;
import com.garronix.im.btalk.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.evsafen.sdk.utils.StringUtils;
import com.evsafen.sdk.videolib.utils.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class VChatSearchAdapter extends CommonAdapter<VChatSearchBean> implements CompoundButton.OnCheckedChangeListener {
    /**
     * Holds selected members in first-checked order; contains checks (by equals) keep each bean in
     * it at most once.
     */
    private ArrayList<VChatSearchBean> checkMember = new ArrayList<>();
    private CheckedChanged mCheckedListener;
    private int mMaxCheckNumber;

    public VChatSearchAdapter(Context context, List<VChatSearchBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, VChatSearchBean vChatSearchBean) {
        final CheckBox checkBox = holder.getView(R.id.atom_vchat_search_item_box);
        TextView vChatSearchItemTitle = holder.getView(R.id.atom_vchat_search_item_title);
        TextView vChatSearchItemSubTitle = holder.getView(R.id.atom_vchat_search_item_subtitle);
        SimpleDraweeView vChatSearchItemSimpleDraweeView = holder.getView(R.id.atom_vchat_search_item_icon);
        LinearLayout searchListItem = holder.getView(R.id.atom_vchat_search_content);
        searchListItem.setClickable(true);
        // A tap anywhere on the row toggles the box, but only while it is enabled, so members that
        // cannot be checked stay as they are.
        searchListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isEnabled()) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            }
        });

        vChatSearchItemTitle.setText(
                vChatSearchBean.getChatRoomMember().getNickName() + "(" + vChatSearchBean.getChatRoomMember().getJid() +
                        ")");
        vChatSearchItemSubTitle

                .setText(StringUtils.nullToEmpty(vChatSearchBean.getChatRoomMember().getDepartment()));
        // The listener and tag are set before setChecked below. If a reused box changes state,
        // onCheckedChanged fires and must read this row's bean from the tag.
        checkBox.setOnCheckedChangeListener(this);
        checkBox.setTag(vChatSearchBean);
        FacebookImageUtil
                .loadWithCache(vChatSearchBean.getChatRoomMember().getAvatar(), vChatSearchItemSimpleDraweeView,
                        ImageRequest.CacheChoice.SMALL, true);

        if (!vChatSearchBean.isCheckAble()) {
            checkBox.setClickable(false);
            checkBox.setEnabled(false);
        } else {
            checkBox.setClickable(true);
            checkBox.setEnabled(true);
        }
        checkBox.setChecked(vChatSearchBean.isChecked());
    }

    @Override
    public void changeData(List<VChatSearchBean> datas) {
        super.changeData(datas);
    }

    /**
     * Only adds: checked beans join the list if absent, while unchecked beans already in it stay;
     * the listener is told even if nothing changed.
     */
    public void setCheckMember(List<VChatSearchBean> datas) {
        for (VChatSearchBean vChatSearchBean : datas) {
            if (vChatSearchBean.isChecked()) {
                if (!checkMember.contains(vChatSearchBean)) {
                    checkMember.add(vChatSearchBean);
                }
            }
        }
        if (mCheckedListener != null) {
            mCheckedListener.onCheckedChanged(checkMember);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        VChatSearchBean vChatSearchBean = (VChatSearchBean) buttonView.getTag();
        // The limit applies only when checking a member not yet listed. With a limit of 3 and 3
        // selected, checking a fourth shows the dialog and unchecks the box; that re-enters this
        // method with false, which clears the flag and notifies, hence the return.
        if (!checkMember.contains(vChatSearchBean) && isChecked) {
            if (checkMember.size() >= mMaxCheckNumber) {
                DialogHelper
                        .showOneButtonDialog(mContext, String.format("最多%s人通话", String.valueOf(mMaxCheckNumber)), "确定",
                                true, null);
                buttonView.setChecked(false);
                return;
            }
        }

        vChatSearchBean.setChecked(isChecked);
        if (isChecked) {
            addCheckedMember(vChatSearchBean);
        } else {
            removeCheckedMember(vChatSearchBean);
        }

        if (mCheckedListener != null) {
            mCheckedListener.onCheckedChanged(checkMember);
        }
    }

    /**
     * Members that cannot be checked keep their own flag, yet each member is still added or
     * removed by its flag, so the list ends matching mDatas; no limit is applied.
     */
    public void checkAllMember(boolean isChecked) {
        for (VChatSearchBean searchBean : mDatas) {
            if (searchBean.isCheckAble()) {
                searchBean.setChecked(isChecked);
            }
            if (searchBean.isChecked()) {
                addCheckedMember(searchBean);
            } else {
                removeCheckedMember(searchBean);
            }
        }
        if (mCheckedListener != null) {
            mCheckedListener.onCheckedChanged(checkMember);
        }
    }

    private void addCheckedMember(VChatSearchBean chatSearchBean) {
        if (!checkMember.contains(chatSearchBean)) {
            checkMember.add(chatSearchBean);
        }
    }

    private void removeCheckedMember(VChatSearchBean chatSearchBean) {
        checkMember.remove(chatSearchBean);
    }

    /**
     * Returns the adapter's own list object, so a caller's changes alter the selection kept here.
     */
    public ArrayList<VChatSearchBean> getCheckMember() {
        return checkMember;
    }

    public void setCheckedListener(CheckedChanged checkedListener) {
        this.mCheckedListener = checkedListener;
    }

    public void setMaxCheckNumber(int maxCheckNumber) {
        this.mMaxCheckNumber = maxCheckNumber;
    }

    /**
     * Returns true for an empty list and false when no list is set; members that cannot be checked
     * also count.
     */
    public boolean isCurrentAllDateChecked() {
        if (mDatas == null) {
            return false;
        }
        for (VChatSearchBean searchBean : mDatas) {
            if (!searchBean.isChecked()) {
                return false;
            }
        }
        return true;
    }

    public interface CheckedChanged {
        public void onCheckedChanged(List<VChatSearchBean> selectedMember);
    }

}
