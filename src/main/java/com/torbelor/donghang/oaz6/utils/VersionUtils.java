/*
 * Orders version strings numerically, one dotted segment at a time, and returns only -1, 0 or 1.
 */
package com.torbelor.donghang.oaz6.utils;

/**
 * 版本号比较
 */
public final class VersionUtils {

    private VersionUtils() {
    }

    /**
     * 按点分的数字逐段比较,如 1.0.0.15;null 或空串当作 "0"
     *
     * @return 负数 a 较旧,0 相同,正数 a 较新
     */
    public static int compareVersion(String a, String b) {
        String[] as = (a == null || a.trim().isEmpty() ? "0" : a.trim()).split("\\.");
        String[] bs = (b == null || b.trim().isEmpty() ? "0" : b.trim()).split("\\.");
        // Missing segments count as 0, so "1.0" equals "1.0.0", and "1.0.10" is newer than "1.0.9"
        // because 10 > 9 as numbers.
        int n = Math.max(as.length, bs.length);
        for (int i = 0; i < n; i++) {
            int x = i < as.length ? toInt(as[i]) : 0;
            int y = i < bs.length ? toInt(bs[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
