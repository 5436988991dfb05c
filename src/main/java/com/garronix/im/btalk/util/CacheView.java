/*
 * Base for views that show data looked up by an id. All instances share one static cache keyed
 * first by concrete view class, then by id. While the view is attached, load registers it under
 * its id and either shows cached data or asks the subclass to fetch it. The static dataUpdated
 * stores a fetched value and pushes it to every attached view registered under that class and id,
 * and dataNeedUpdated drops the cached value and notifies those views. Attach and detach add and
 * remove registrations, so only attached views receive pushes.
 */
package com.garronix.im.btalk.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class CacheView<I, D> extends FrameLayout {

    /**
     * One manager serves every subclass; keying by getClass() keeps their ids and data apart.
     */
    private static CacheManager cacheManager = new CacheManager();
    private boolean mAttach;
    private I mId;

    public CacheView(Context context) {
        super(context);
    }

    public CacheView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CacheView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called with null when there is no id, or when the cache has no entry for the id yet.
     */
    protected abstract void setData(D data);

    protected abstract void fetchDataById(I id);
    protected abstract void dataNeedUpdated(I id);

    /**
     * While detached, only mId is stored; registration and display wait until onAttachedToWindow,
     * which calls load again.
     */
    public void load(I id) {
        if (mAttach) {
            if (mId != null && mId != id) {
                cacheManager.removeView(this.getClass(), mId, this);
            }
            if (id != null) {
                cacheManager.putView(this.getClass(), id, this);
            }
        }

        mId = id;
        if (mId != null) {
            // On a cache miss the subclass is asked to fetch, and setData still runs with null;
            // the real value arrives later through dataUpdated.
            D data = (D) cacheManager.getData(this.getClass(), id);
            if (data == null) {
                fetchDataById(mId);
            }
            if (mAttach)
                setData(data);
        } else {
            if (mAttach)
                setData(null);
        }
    }


    /**
     * clazz must be the concrete view class that load used, because entries are keyed by
     * getClass(); a superclass key matches nothing.
     */
    public static <I> void dataNeedUpdated(Class clazz, I id) {
        if (id == null) return;

        cacheManager.removeData(clazz, id);
        Set<CacheView> set = cacheManager.getView(clazz, id);
        if (set != null) {
            for (CacheView v : set) {
                v.dataNeedUpdated(id);
            }

        }
    }

    public static <I, D> void dataUpdated(Class clazz, I id, D d) {
        if (id == null || d == null) return;
        cacheManager.putData(clazz, id, d);
        Set<CacheView> set = cacheManager.getView(clazz, id);
        if (set != null) {
            for (CacheView v : set) {
                // Registered views are removed on detach, but this check also skips any view whose
                // attach flag is down.
                if (v.mAttach) {
                    v.setData(d);
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttach = true;
        if (mId != null) {
            cacheManager.putView(this.getClass(), mId, this);
            // Re-running load performs the cache lookup, and the fetch on a miss, that were
            // skipped while detached; registering twice is harmless because views are kept in a
            // set.
            load(mId);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttach = false;
        if (mId != null) {
            cacheManager.removeView(this.getClass(), mId, this);
        }
    }

    public I getCacheId() {
        return mId;
    }

    /**
     * Drops both cached data and view registrations for the class; attached views get no pushes
     * until they are reattached or load runs again.
     */
    public static void clearCache(Class clazz) {
        cacheManager.clearCache(clazz);
    }

    /**
     * Every lookup creates an empty inner map for an unseen class, so even getData, removeView and
     * getView add entries.
     */
    static class CacheManager<I, D, C extends CacheView> {
        Map<Class<C>, Map<I, D>> dataCacheMap = new HashMap<>();
        private Map<Class,Map<I, Set<C>>> viewMap = new HashMap<>();

        public D getData(Class<C> clazz, I id) {
            Map<I, D> stringMap = dataCacheMap.get(clazz);
            if (stringMap == null) {
                dataCacheMap.put(clazz, new HashMap<>());
                stringMap = dataCacheMap.get(clazz);
            }
            return stringMap.get(id);
        }

        public void putData(Class<C> clazz, I id, D d) {
            Map<I, D> stringMap = dataCacheMap.get(clazz);
            if (stringMap == null) {
                dataCacheMap.put(clazz, new HashMap<>());
                stringMap = dataCacheMap.get(clazz);
            }
            stringMap.put(id, d);
        }

        void removeData(Class<C> clazz, I id) {
            Map<I, D> stringMap = dataCacheMap.get(clazz);
            if (stringMap == null) {
                dataCacheMap.put(clazz, new HashMap<>());
                stringMap = dataCacheMap.get(clazz);
            }

            stringMap.remove(id);
        }

        void putView(Class<C> clazz, I id, C v) {

            Map<I, Set<C>> setMap = viewMap.get(clazz);
            if(setMap == null){
                viewMap.put(clazz,new HashMap<I, Set<C>>());
                setMap = viewMap.get(clazz);
            }

            Set<C> cs = setMap.get(id);
            if (cs == null) {
                cs = new HashSet<C>();
                setMap.put(id, cs);
            }
            cs.add(v);
        }

        void removeView(Class<C> clazz, I id, C v) {
            Map<I, Set<C>> setMap = viewMap.get(clazz);
            if(setMap == null){
                viewMap.put(clazz,new HashMap<I, Set<C>>());
                setMap = viewMap.get(clazz);
            }

            Set<C> cs = setMap.get(id);
            if (cs != null)
                cs.remove(v);
        }

        Set<C> getView(Class<C> clazz, I id) {

            Map<I, Set<C>> setMap = viewMap.get(clazz);
            if(setMap == null){
                viewMap.put(clazz,new HashMap<I, Set<C>>());
                setMap = viewMap.get(clazz);
            }
            return setMap.get(id);
        }

        void clearCache(Class<C> clazz) {
            dataCacheMap.remove(clazz);
            viewMap.remove(clazz);
        }

    }

}
