/*
 * Pages the room's member list for a ViewPager, fifteen members per page, with each page a grid of
 * member items. getCount derives the page count from the member total. instantiateItem inflates a
 * page, initGrid slices out that page's members and hands them to a fresh grid adapter, and the
 * page's root view is returned as its key. destroyItem removes exactly the view that
 * instantiateItem returned.
 */
package com.garronix.im.btalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.garronix.im.base.module.AVChatMember;
import com.garronix.im.base.module.AVRoomInfo;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.view.AutoHeightGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 顶部当前显示的成员列表adapter
 */

public class ChatTopAVChatAdapter extends PagerAdapter  {
    private AutoHeightGridView mGridView;
    private WeakReference<Context> mContextWeakReference;
    private AVRoomInfo mAVRoomInfo;
    //一页显示多少个
    private int mChatNumber = 15;

    public ChatTopAVChatAdapter(Context context, AVRoomInfo avRoomInfo){
        mAVRoomInfo = avRoomInfo;
        mContextWeakReference = new WeakReference<>(context);
    }

    /**
     * 页数
     * @return
     */
    @Override
    public int getCount() {
        // This is ceiling division: 30 members give 2 pages, 31 give 3, and an empty member list
        // gives 0 pages.
        if(mAVRoomInfo.getMembers().size()%mChatNumber == 0){
            return mAVRoomInfo.getMembers().size()/mChatNumber;
        }
        return mAVRoomInfo.getMembers().size()/mChatNumber + 1;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    /**
     * 创建列表
     * @param container
     * @param position
     * @return
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        //加载viewpager结构
        View view = LayoutInflater.from(mContextWeakReference.get()).inflate(R.layout.atom_ui_grid_chat_top_hint,container,false);
        ViewGroup parent = (ViewGroup)view.getParent();
        if (parent != null){
            parent.removeAllViews();
        }
        // mGridView is overwritten for each new page and is used right away by initGrid, so
        // inflating, finding the grid and configuring it must happen in this order.
        mGridView = (AutoHeightGridView)view.findViewById(R.id.atom_vchat_hint_grid);
        //配置列表
        initGrid(position);

        container.addView(view);

        return view;
    }

    /**
     * 配置列表的adapter
     * @param position
     */
    private void initGrid(int position) {
        // Clamps the end index to the member count: page 1 with 20 members covers indices 15 to 19
        // instead of running up to 30.
        int lastIndex = (position+1)*mChatNumber >= mAVRoomInfo.getMembers().size() ?
                mAVRoomInfo.getMembers().size() : (position+1)*mChatNumber;
        List<AVChatMember> temps = new ArrayList<>();
        for (int i=position*mChatNumber;i<lastIndex;i++){
            temps.add(mAVRoomInfo.getMembers().get(i));
        }
        // Each page gets its own adapter over a new list, so members later added to or removed
        // from the room reach a page only when it is instantiated again.
        GridChatTopHintAdapter adapter = new GridChatTopHintAdapter(mContextWeakReference.get(), temps, R.layout.atom_ui_grid_chat_top_hint_item);
        mGridView.setAdapter(adapter);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // 移除在上面添加的View
        if (object instanceof View) {
            // instantiateItem always returns the inflated View, so this removes that page from the
            // pager.
            container.removeView((View) object);
        }
    }
}
