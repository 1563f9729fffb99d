/*
 * String helpers. equals treats any null or empty argument as unequal, so two empty strings
 * compare false. parseLong and parseInt return -1 on any parse failure, including null, and that
 * result can't be told apart from a parsed -1.
 */
package com.talnonia.android.util;

import android.text.TextUtils;

public class StringUtil {

    public static boolean equals(String str1, String str2) {
        if (TextUtils.isEmpty(str1) || TextUtils.isEmpty(str2)) return false;
        return TextUtils.equals(str1, str2);
    }

    public static boolean equals(String str1, String str2, String str3) {
        if (TextUtils.isEmpty(str1)
                || TextUtils.isEmpty(str2)
                || TextUtils.isEmpty(str3)
                || !equals(str1, str2)
                || !equals(str2, str3)
                ) return false;
        return true;
    }

    public static long parseLong(String str) {
        long result = -1;
        try {
            result = Long.parseLong(str);
        } catch (Exception e) {
        }
        return result;
    }

    public static int parseInt(String str) {
        int result = -1;
        try {
            result = Integer.parseInt(str);
        } catch (Exception e) {
        }
        return result;
    }

}
