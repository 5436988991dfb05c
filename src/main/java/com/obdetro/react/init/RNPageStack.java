/*
 * Keeps a per-activity record, keyed by the activity stack's unique key, of which React Native
 * project and which sub-pages each container shows, and flattens the live activity stack into a
 * list of page items. Records are created lazily by getPageInfo, which also drops entries whose
 * key is no longer on the stack, so the map is pruned only when something is recorded. Every
 * public method synchronizes on the single instance.
 */
package com.obdetro.react.init;

import android.app.Activity;
import android.util.SparseArray;

import com.evsafen.sdk.utils.ActivityStackUtil;

import java.util.ArrayList;
import java.util.List;

public class RNPageStack {
    private static final boolean ENABLE_LOG = false;
    private static final String TAG = "RNPageStack";

    private static final RNPageStack INSTANCE = new RNPageStack();

    private SparseArray<PageInfo> pageMap;

    private RNPageStack() {
        pageMap = new SparseArray<>();
    }

    public static RNPageStack inst() {
        return INSTANCE;
    }

    /**
     * 记录 RN容器与projectid的对应关系
     */
    public synchronized void recordProjectId(Activity activity, String projectID) {
        ActivityStackUtil.ActivityHolder holder = ActivityStackUtil.getHolder(activity);
        // Activities without a holder in the stack utility are ignored, so nothing is recorded for
        // them.
        if (holder == null) {
            return;
        }
        int uniqueKey = holder.uniqueKey;
        recordProjectId(uniqueKey, projectID);
    }

    public synchronized void recordProjectId(int uniqueKey, String projectID) {
        PageInfo pageInfo = getPageInfo(uniqueKey);
        // Overwrites any project id stored earlier for the same key.
        pageInfo.projectID = projectID;
    }

    /**
     * 记录 RN容器（activity）的 子页面
     */
    public synchronized void recordPages(Activity activity, List<String> pages) {
        ActivityStackUtil.ActivityHolder holder = ActivityStackUtil.getHolder(activity);
        if (holder == null) {
            return;
        }
        int uniqueKey = holder.uniqueKey;
        recordPages(uniqueKey, pages);
    }

    public synchronized void recordPages(int uniqueKey, List<String> pages) {
        PageInfo pageInfo = getPageInfo(uniqueKey);
        // Stores the caller's list reference as is, so later changes to that list show up in
        // getAllPages.
        pageInfo.pages = pages;
    }

    /**
     * Walks the activity stack in the order getActivityHolders returns it and emits one item per
     * activity, or one per sub-page for RN containers that have pages; e.g. a native activity
     * followed by an RN container with pages [A, B] yields three items, and the last two share the
     * container's key as tag.
     */
    public synchronized List<PageItem> getAllPages() {
        List<PageItem> result = new ArrayList<>();

        for (ActivityStackUtil.ActivityHolder next : ActivityStackUtil.getActivityHolders()) {
            PageInfo pageInfo = pageMap.get(next.uniqueKey);
            // No record, or a record without a project id, counts as a native page: its project id
            // is the literal "native" and its name is the class simple name.
            if (pageInfo == null || pageInfo.projectID == null) {//native
                result.add(new PageItem("native", next.clazz.getSimpleName(), next.uniqueKey, next.clazz.getSimpleName()));
                continue;
            }

            // An RN container with no listed sub-pages is reported once, under its class name.
            if (pageInfo.pages == null || pageInfo.pages.size() == 0) {//没有什么子页面的RN
                result.add(new PageItem(pageInfo.projectID, next.clazz.getSimpleName(), next.uniqueKey, next.clazz.getSimpleName()));
                continue;
            }

            for (String page : pageInfo.pages) {//RN
                result.add(new PageItem(pageInfo.projectID, page, next.uniqueKey, next.clazz.getSimpleName()));
            }

        }

        return result;
    }

    /**
     * 获取原始的pageinfo信息，不做一致性检查，用于debug/test
     */
    public synchronized SparseArray<PageInfo> getRawPageInfo() {
        // Only the map is new; the PageInfo objects are shared, so changing them changes the live
        // records.
        SparseArray<PageInfo> result = new SparseArray<>(pageMap.size());
        for (int i = 0; i < pageMap.size(); i++) {
            result.put(pageMap.keyAt(i), pageMap.valueAt(i));
        }
        return result;
    }

    private void syn() {
        List<ActivityStackUtil.ActivityHolder> activityHolders = ActivityStackUtil.getActivityHolders();
        // Iterates backwards so that removing the current key leaves the lower indices, which are
        // still to be checked, in place.
        for (int i = pageMap.size() - 1; i >= 0; i--) {
            int key = pageMap.keyAt(i);
            boolean find = false;

            // Linear scan of the stack for each stored key, so the cost grows with stack size
            // times map size.
            for (ActivityStackUtil.ActivityHolder activityHolder : activityHolders) {
                if (activityHolder.uniqueKey == key) {
                    find = true;
                    break;
                }
            }

            if (!find) {
                pageMap.remove(key);
            }
        }
    }

    private PageInfo getPageInfo(int uniqueKey) {
        PageInfo pageInfo = pageMap.get(uniqueKey);
        if (pageInfo == null) {
            pageInfo = new PageInfo();
            pageMap.put(uniqueKey, pageInfo);
        }

        // Pruning runs after insertion, so a key that is not in the current activity stack is
        // dropped again at once.
        syn();

        return pageInfo;
    }

    /**
     * One row of getAllPages: tag is the activity's unique key and vcName its class simple name,
     * while name is a sub-page or, for native and page-less RN entries, the class name again.
     */
    public static class PageItem {
        public final String projectId;
        public final String name;
        public final int tag;
        public final String vcName;

        public PageItem(String projectId, String name, int tag, String vcName) {
            this.projectId = projectId;
            this.name = name;
            this.tag = tag;
            this.vcName = vcName;
        }
    }

    /**
     * Mutable record per container; a null projectID makes getAllPages treat the activity as
     * native.
     */
    public static class PageInfo {
        public String projectID;
        public List<String> pages;

        @Override
        public String toString() {
            return "PageInfo{" +
                    "projectID='" + projectID + '\'' +
                    ", pages=" + pages +
                    '}';
        }
    }


}
