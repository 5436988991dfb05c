package com.garronix.im.btalk.view.baseView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Keeps message content views handed back by recycled list rows so they can be reused instead of
 * built again. Only views made for the same context are reused.
 */
public class ViewPool {
    private static final Map<Class<?>, LinkedList<View>> sPool = new HashMap<>();

    /**
     * Returns a pooled view of the class made for this context, detached from any parent, or a new
     * one built through the class's (Context) constructor, with full-width layout params.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T extends View> T getView(Class<T> clazz, Context context) {
        LinkedList<View> views = sPool.get(clazz);
        if (views != null) {
            for (int i = 0; i < views.size(); i++) {
                View view = views.get(i);
                if (view.getContext() == context) {
                    views.remove(i);
                    if (view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    return (T) view;
                }
            }
        }
        try {
            Constructor<T> constructor = clazz.getConstructor(Context.class);
            T view = constructor.newInstance(context);
            // callers resize the view through its layout params before adding it
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return view;
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + clazz.getName(), e);
        }
    }

    public static synchronized void recycleView(View view) {
        if (view == null) {
            return;
        }
        LinkedList<View> views = sPool.get(view.getClass());
        if (views == null) {
            views = new LinkedList<>();
            sPool.put(view.getClass(), views);
        }
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    /**
     * Drops every pooled view, e.g. when the chat screen that made them is destroyed.
     */
    public static synchronized void clear() {
        sPool.clear();
    }
}
