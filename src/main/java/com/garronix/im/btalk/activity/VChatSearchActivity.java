/*
 * Lets the user pick group members for a group audio or video call and then launch the call. Data
 * flows through the presenter. onCreate hands it the intent, and it calls back setGroupIdAndTitle,
 * setMaxInviteNumber, setGroupMember, updateAdapter and setAllCheckStatus. The launch click and
 * the search text go back to it as launchOnclick and queryData. The adapter holds the check state
 * and reports each change to onCheckedChanged(List), which keeps the counter, the launch button's
 * alpha and the select-all box in step. Callbacks that may arrive off the main thread post their
 * view work to the main handler.
 */
package com.garronix.im.btalk.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garronix.im.base.module.VChatSearchBean;
import com.garronix.im.base.presenter.IVChatSearchPresenter;
import com.garronix.im.base.presenter.impl.VChatSearchPresenter;
import com.garronix.im.base.presenter.views.IVChatSearchView;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.adapter.VChatSearchAdapter;
import com.garronix.im.btalk.trtc.JumpVChatActivityImpl;
import com.garronix.im.btalk.view.BtActionBar;
import com.garronix.im.btalk.view.MySearchView;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.videolib.utils.DialogHelper;
import com.evsafen.standardwormpex.toast.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class VChatSearchActivity extends IMBaseActivity implements IVChatSearchView, MySearchView.OnQueryTextListener, CompoundButton.OnCheckedChangeListener, VChatSearchAdapter.CheckedChanged {
    private static final String TAG = "VChatSearchActivity";

    private VChatSearchAdapter mVChatSearchAdapter;
    /**
     * Holds the full member list from setGroupMember. It is restored when the query is cleared,
     * and its size is checked against the cap on select-all. It starts empty, so an empty query
     * before members arrive shows nothing.
     */
    private List<VChatSearchBean> mVChatSearchBeans = new ArrayList<>();

    private int chatType;

    /**
     * The most members that can be checked. initView copies it into the adapter, and the
     * select-all handler compares against it.
     */
    private int maxCreateHumen;

    private String mGroupId;


    /**
     * Created with the activity and used only for search queries, so clearing all its callbacks
     * cancels pending searches and nothing else.
     */
    private Handler mHandler = new Handler();

    private IVChatSearchPresenter mIVChatSearchPresenter;

    @BindView(R.id.atom_vchat_search_action_bar)
    BtActionBar actonBarSearch_tb;
    @BindView(R.id.atom_vchat_search_all)
    CheckBox allSearch_bx;
    @BindView(R.id.atom_vchat_search_number)
    TextView numberSearch_tv;
    @BindView(R.id.atom_vchat_search_list)
    ListView listSearch_lv;

    @BindView(R.id.atom_vchat_search_launch)
    TextView launchSearch_tv;
    @BindView(R.id.atom_vchat_search_progress)
    ProgressBar mProgressBar;
    @BindView(R.id.atom_search_bar_search_view)
    MySearchView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atom_ui_activity_vchat_search);
        ButterKnife.bind(this);
        mIVChatSearchPresenter = new VChatSearchPresenter(this);

        // Intent data goes to the presenter first because initActionBar and initView read title,
        // mGroupId and maxCreateHumen, which setGroupIdAndTitle and setMaxInviteNumber assign.
        extraData();
        initActionBar();
        initView();
    }


    private void initView() {
        mSearchView.changeQueryHint("搜索姓名、配音、员工号");
        mSearchView.setOnQueryChangeListener(this);
        allSearch_bx.setOnCheckedChangeListener(this);
        // The adapter starts with no data; members arrive later through setGroupMember and
        // updateAdapter.
        mVChatSearchAdapter = new VChatSearchAdapter(this, null, R.layout.atom_ui_vchat_search_item);
        numberSearch_tv.setText("已选择:0");
        // An alpha of 0.28 marks the launch button as having nothing new to invite;
        // onCheckedChanged(List) raises it to 1 once the presenter returns new invitees.
        launchSearch_tv.setAlpha(0.28f);
        mVChatSearchAdapter.setCheckedListener(this);
        mVChatSearchAdapter.setMaxCheckNumber(maxCreateHumen);
        listSearch_lv.setAdapter(mVChatSearchAdapter);
        // Member loading starts only after the adapter is attached, so the posted callbacks find
        // the adapter in place.
        mIVChatSearchPresenter.getGroupInfo(mGroupId);
    }


    private void initActionBar() {
        setActionBar(actonBarSearch_tb);
        actonBarSearch_tb.getTitleTextview().setText(title);
    }

    private void extraData() {
        mIVChatSearchPresenter.extraData(getIntent());
    }

    @OnClick({R.id.atom_vchat_search_launch})
    public void onclick(View view) {
        // The adapter's currently checked members go to the presenter as they are; the dimmed
        // alpha does not block this click.
        mIVChatSearchPresenter.launchOnclick(mVChatSearchAdapter.getCheckMember());
    }

    @Override
    public void setGroupMember(final List<VChatSearchBean> memberList) {
        // The unfiltered list is kept before posting, so later empty queries and the select-all
        // cap use it; only the adapter call waits for the main thread.
        mVChatSearchBeans = memberList;
        HandlerProvider.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                mVChatSearchAdapter.setCheckMember(memberList);
            }
        });
    }

    @Override
    public void updateAdapter(final List<VChatSearchBean> memberList) {
        HandlerProvider.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The presenter's sortForShow orders the list before the adapter swaps it in, and
                // notifyDataSetChanged then redraws the rows.
                mVChatSearchAdapter.changeData(mIVChatSearchPresenter.sortForShow(memberList));
                mVChatSearchAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void setGroupIdAndTitle(int type, String title, String groupId) {
        this.chatType = type;
        this.title = title;
        this.mGroupId = groupId;
    }

    @Override
    public void setMaxInviteNumber(int total) {
        this.maxCreateHumen = total;
    }

    @Override
    public void showOneBtnAlert(String message, CharSequence btnMessage, boolean
            bCancelable, DialogInterface.OnClickListener okListerner) {
        DialogHelper.showOneButtonDialog(this, message, btnMessage, bCancelable, okListerner);
    }

    @Override
    public void goToVChatActivity(ArrayList<String> users, String
            groupId, int type) {
        JumpVChatActivityImpl.getInstance().createGroupAVRoom(users,
                groupId, type, this);
    }

    @Override
    public String getGroupId() {
        return mGroupId;
    }

    @Override
    public void setAllCheckStatus(final boolean bAllChecked) {
        HandlerProvider.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // This goes through changeTotalChecked so the presenter can set the box without
                // firing the select-all handler and checking every row again.
                changeTotalChecked(bAllChecked);
            }
        });
    }

    @Override
    public void showProgress(boolean bShow) {
        mProgressBar.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showListView(boolean bShow) {
        listSearch_lv.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showToast(String message, int duration) {
        ShadowToast.show(Toast.makeText(this, message, duration));
    }


    @Override
    public boolean onQueryTextSubmit(String text) {
        Log.d(TAG, text);
        // A submitted query is searched at once, with zero delay.
        query(text, 0);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        Log.d(TAG, text);
        // Clearing every pending Runnable on mHandler cancels a search still waiting from earlier
        // typing.
        mHandler.removeCallbacksAndMessages(null);
        return false;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        Log.d(TAG, editable.toString());
        // Each edit schedules a search 400 ms out. Because onQueryTextChange clears older
        // searches, a pause in typing sends only the latest text to the presenter.
        query(editable.toString(), 400);
    }

    private void query(final String text, long delay) {
        // Empty text skips the presenter and redraws the full member list from mVChatSearchBeans
        // at once, still sorted through updateAdapter.
        if (text.equals("")) {
            updateAdapter(mVChatSearchBeans);
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIVChatSearchPresenter.queryData(text);
            }
        }, delay);
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked) {
        // Select-all is refused once the member count reaches the cap. With maxCreateHumen at 9
        // and 9 members, the alert shows and the box is unchecked; with 8 members, checkAllMember
        // checks or clears every row. The test uses the whole member list, not the filtered rows.
        if (mVChatSearchBeans.size() >= maxCreateHumen) {
            showOneBtnAlert(String.format("最多%s人通话", String.valueOf(maxCreateHumen)), "确定", true, null);
            compoundButton.setChecked(false);
        } else {
            mVChatSearchAdapter.checkAllMember(bChecked);
            mVChatSearchAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCheckedChanged(List<VChatSearchBean> checkedList) {
        numberSearch_tv.setText(String.format("已选择：%s", String.valueOf(checkedList.size())));
        // Only members the presenter counts as new invitees light the launch button. For example,
        // 3 checked members that yield 0 new ones keep the alpha at 0.28.
        List<VChatSearchBean> newInvaiteList = mIVChatSearchPresenter.getNewInvite(checkedList);
        boolean isEmpty = newInvaiteList.size() == 0;
        launchSearch_tv.setAlpha(isEmpty ? 0.28f : 1f);
        // The select-all box follows the adapter: it is set when all current rows are checked and
        // cleared when any is not. Both changes go through changeTotalChecked, so this sync does
        // not re-enter the select-all handler.
        boolean isAllChecked = mVChatSearchAdapter.isCurrentAllDateChecked();
        if (isAllChecked && !allSearch_bx.isChecked()) {
            changeTotalChecked(true);
        }
        if (!isAllChecked && allSearch_bx.isChecked()) {
            changeTotalChecked(false);
        }
    }

    // Updates the "select all" checkbox without triggering its listener.
    private void changeTotalChecked(boolean bChecked) {
        allSearch_bx.setOnCheckedChangeListener(null);
        allSearch_bx.setChecked(bChecked);
        allSearch_bx.setOnCheckedChangeListener(VChatSearchActivity.this);
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
