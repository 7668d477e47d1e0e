/*
 * Uses two Gson instances: a writer that skips every field not marked @Expose, and a plain reader
 * that fills all fields. Because of this, a class round-tripped through toJson and fromJson keeps
 * only its exposed fields.
 */
package com.torbelor.donghang.oaz6.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

/**
 * Gson 工具类：输出只写 @Expose 字段，读取填充全部字段。
 */
public final class GsonUtil {

    private static final Gson writer = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private static final Gson reader = new Gson();

    private GsonUtil() {
    }

    public static String toJson(Object object) {
        return writer.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return reader.fromJson(json, cls);
    }

    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        return reader.fromJson(json, typeToken.getType());
    }
}
