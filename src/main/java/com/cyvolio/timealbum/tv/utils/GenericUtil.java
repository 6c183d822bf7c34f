/*
 * Creates empty ArrayList and HashMap instances whose type arguments are inferred at the call
 * site.
 */
package com.cyvolio.timealbum.tv.utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 泛型集合的创建，省去重复书写类型参数
 */
public class GenericUtil {

    public static <T> ArrayList<T> newArrayList() {
        return new ArrayList<T>();
    }

    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<K, V>();
    }
}
