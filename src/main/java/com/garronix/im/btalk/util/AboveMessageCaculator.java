/*
 * Keeps at most one notice entry per type value and reports the stored entry with the highest
 * type. submitNoticeInfo inserts or replaces by type, and removeNoticeInfo deletes by type. Both
 * end by calling reCaculator, so each change returns the entry to show now, or null once the list
 * is empty.
 */
package com.garronix.im.btalk.util;

import com.garronix.im.base.module.AboveMessageBean;

import java.util.ArrayList;
import java.util.List;

public class AboveMessageCaculator {


    private List<AboveMessageBean> aboveContentList = new ArrayList<AboveMessageBean>();
    private static final String TAG = "AboveMessageCaculator";

    public AboveMessageCaculator() {
    }

    /**
     * Matching is by type only, so any stored entry with the same type is dropped; a null or
     * unmatched info leaves the list unchanged.
     */
    public AboveMessageBean removeNoticeInfo(AboveMessageBean info) {
        int i = findAboveMessageBeanByType(info);
        if (i >= 0) {
            aboveContentList.remove(i);
        }
        return reCaculator();
    }

    public AboveMessageBean submitNoticeInfo(AboveMessageBean info) {


        int i = findAboveMessageBeanByType(info);
        if (i >= 0) {
            aboveContentList.set(i, info);
        } else {
            aboveContentList.add(info);
        }
        return reCaculator();
    }


    /**
     * Returns the entry with the highest type, or null if there is none.
     */
    public AboveMessageBean reCaculator() {
        AboveMessageBean tmp = null;
        int level = -1;
        // Strict greater-than keeps the earliest entry on a tie, and starting at -1 means entries
        // with a type of -1 or less are never picked. Example: types 2, 5, 3 return the entry with
        // type 5.
        for (AboveMessageBean item : aboveContentList) {

            if (item.getType() > level) {
                level = item.getType();
                tmp = item;
            }
        }

        return tmp;
    }

    private int findAboveMessageBeanByType(AboveMessageBean info) {
        if (info != null) {
            for (int i = 0; i < aboveContentList.size(); i++) {
                if (aboveContentList.get(i).getType() == info.getType()) {
                    return i;
                }
            }
        }
        return -1;
    }


}
