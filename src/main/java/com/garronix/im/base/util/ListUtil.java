package com.garronix.im.base.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ListUtil {

    public interface ListFilter<T> {
        boolean accept(T t);
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * The elements the filter accepts, in order; null for a null list.
     */
    public static <T> List<T> filter(List<T> list, ListFilter<T> filter) {
        if (list == null) return null;
        List<T> result = new ArrayList<>();
        for (T t : list) {
            if (filter.accept(t)) result.add(t);
        }
        return result;
    }
}
