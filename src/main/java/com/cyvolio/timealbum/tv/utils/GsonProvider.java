/*
 * Holds one instance, created when the class loads, with two Gson objects. Both are built once in
 * the private constructor and returned unchanged to every caller.
 */
package com.cyvolio.timealbum.tv.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 共用的Gson实例：getGson解析全部字段，getExposeGson只解析@Expose字段
 */
public class GsonProvider {

    private static GsonProvider instance = new GsonProvider();

    private final Gson mGson;

    private final Gson mExposeGson;

    private GsonProvider() {
        mGson = new Gson();
        // Fields lacking @Expose are skipped both when reading and when writing JSON.
        mExposeGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    }

    public static GsonProvider getInstance() {
        return instance;
    }

    public Gson getGson() {
        return mGson;
    }

    public Gson getExposeGson() {
        return mExposeGson;
    }
}
