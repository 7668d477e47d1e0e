/*
 * Hashes a gesture pattern with SHA-1 and checks a drawn pattern against a stored hash. Each cell
 * becomes one byte in drawing order, so the same cells in a different order give a different hash.
 */
package com.torbelor.donghang.oaz6.utils;

import com.torbelor.donghang.oaz6.view.LockPatternView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * 手势密码的哈希与校验
 */
public final class LockPatternUtil {

    private LockPatternUtil() {
    }

    /**
     * SHA-1 over the cell indices (row * 3 + column), one byte each; null for an empty pattern.
     */
    public static byte[] patternToHash(List<LockPatternView.Cell> pattern) {
        if (pattern == null || pattern.isEmpty()) {
            return null;
        }
        byte[] bytes = new byte[pattern.size()];
        for (int i = 0; i < pattern.size(); i++) {
            LockPatternView.Cell cell = pattern.get(i);
            // Example: the cell at row 1, column 2 becomes the byte 5.
            bytes[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        try {
            // SHA-1 always returns 20 bytes, whatever the pattern length.
            return MessageDigest.getInstance("SHA-1").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * 校验手势是否与保存的哈希一致;未保存过(storedHash 为 null)时返回 false
     */
    public static boolean checkPattern(List<LockPatternView.Cell> pattern, byte[] storedHash) {
        if (pattern == null || storedHash == null) {
            return false;
        }
        byte[] hash = patternToHash(pattern);
        // MessageDigest.isEqual compares every byte and returns false when the lengths differ.
        return hash != null && MessageDigest.isEqual(storedHash, hash);
    }
}
