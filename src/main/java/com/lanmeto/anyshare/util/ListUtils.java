package com.lanmeto.anyshare.util;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe checks on lists and maps.
 */
public class ListUtils {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * A single object is empty when it is null.
     */
    public static boolean isEmpty(Object object) {
        return object == null;
    }

    public static void clear(Collection<?> list) {
        if (list != null) {
            list.clear();
        }
    }

    public static void clear(Map<?, ?> map) {
        if (map != null) {
            map.clear();
        }
    }
}
