/*
 * Creates empty maps, choosing the platform ArrayMap where it exists and HashMap otherwise.
 */
package com.huawei.hwmmediapicker.media.util;

import android.os.Build;
import android.util.ArrayMap;

import java.util.HashMap;
import java.util.Map;

public class MapFactory
{
    public static <K, V> Map<K, V> newMap()
    {
        // android.util.ArrayMap exists from API 19, so older devices get HashMap; callers should
        // rely only on the Map interface.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            return new ArrayMap<>();
        }
        else
        {
            return new HashMap<>();
        }
    }

    public static <K, V> Map<K, V> newMap(int capacity)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            return new ArrayMap<>(capacity);
        }
        else
        {
            return new HashMap<>(capacity);
        }
    }
}
