/*
 * Null-safe emptiness checks, where null and a zero-length string both count as empty.
 */
package com.cymezo.idPhotoVerify.util;

/**
 * String工具类
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return ((str == null) || (str.length() <= 0));
    }

    public static boolean isNotEmpty(String str) {
        return ((str != null) && (str.length() > 0));
    }
}
