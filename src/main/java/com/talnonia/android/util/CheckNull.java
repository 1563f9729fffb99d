/*
 * Null-or-empty tests for lists, maps and arrays: each isNull is true for null or zero size, and
 * each notNull is its exact negation.
 */
package com.talnonia.android.util;

import java.util.List;
import java.util.Map;

public class CheckNull {
    public static boolean notNull(List obj) {
        return obj != null && !obj.isEmpty();
    }

    public static boolean notNull(Map obj) {
        return obj != null && !obj.isEmpty();
    }

    public static boolean notNull(Object[] obj) {
        return obj != null && obj.length > 0;
    }

    public static boolean isNull(List obj) {
        return obj == null || obj.isEmpty();
    }

    public static boolean isNull(Map obj) {
        return obj == null || obj.isEmpty();
    }

    public static boolean isNull(Object[] obj) {
        return obj == null || obj.length == 0;
    }
}
