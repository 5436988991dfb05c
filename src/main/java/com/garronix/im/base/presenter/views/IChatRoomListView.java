package com.garronix.im.base.presenter.views;

import android.util.SparseArray;

import com.garronix.im.base.module.ChatRoom;

import java.util.List;

/**
 * A list of the user's groups, by kind.
 */
public interface IChatRoomListView {

    void setGroupList(SparseArray<List<ChatRoom>> groups);
}
