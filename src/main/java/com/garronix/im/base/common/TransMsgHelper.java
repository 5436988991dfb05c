/*
 * Keeps one process-wide list of id strings guarded by a ReentrantLock, so any thread can record
 * an id once, test whether it is recorded, and take it out again.
 */
package com.garronix.im.base.common;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class TransMsgHelper {

    private static final TransMsgHelper ourInstance = new TransMsgHelper();

    private List<String> mIds = new ArrayList<>();

    private ReentrantLock mReentrantLock = new ReentrantLock();
    private TransMsgHelper() {
    }

    public static TransMsgHelper getInstance() {

        return ourInstance;

    }

    public void addMsg(String id) {
        mReentrantLock.lock();
        // A repeated id is not added a second time, so a single remove call is enough to clear it.
        if (!mIds.contains(id))mIds.add(id);
        mReentrantLock.unlock();
    }

    public boolean remove(String id) {
        mReentrantLock.lock();
        try {
            // Returns true only when the id was present; an absent id falls through to false after
            // the lock is released.
            if (mIds.contains(id)) return mIds.remove(id);
        } finally {
            mReentrantLock.unlock();
        }
        return false;
    }

    public boolean contain(String id) {
        mReentrantLock.lock();
        try {
            return mIds.contains(id);
        } finally {
            mReentrantLock.unlock();
        }
    }
}
