package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

/**
 * Replacement for Matisse's MimeType: the kinds of media the picker may offer.
 */
public enum MimeType {
    IMAGE("image/*");

    private final String mimeTypeName;

    MimeType(String mimeTypeName) {
        this.mimeTypeName = mimeTypeName;
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.of(IMAGE);
    }

    @Override
    public String toString() {
        return mimeTypeName;
    }
}
