package com.elmeno.uhf.lib;

import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Dumps beans to text for the logs.
 */
public class Wrapper {
    private static final String TAG = "NL_UHF/Wrapper";

    /**
     * The bean's class and its public instance fields as "name=value", arrays item by item; the
     * text is also logged.
     */
    public static String toString(Object bean) {
        if (bean == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(bean.getClass().getSimpleName()).append('{');
        boolean first = true;
        for (Field field : bean.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = field.get(bean);
                if (!first) {
                    sb.append(", ");
                }
                first = false;
                sb.append(field.getName()).append('=').append(isArray(value) ? arrayItem2String(value) : value);
            } catch (IllegalAccessException e) {
                Log.w(TAG, "toString: " + field.getName(), e);
            }
        }
        String text = sb.append('}').toString();
        Log.d(TAG, text);
        return text;
    }

    public static boolean isArray(Object obj) {
        return obj != null && obj.getClass().isArray();
    }

    /**
     * "[a, b, c]" for an array of any component type.
     */
    public static String arrayItem2String(Object array) {
        int length = Array.getLength(array);
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            Object item = Array.get(array, i);
            sb.append(isArray(item) ? arrayItem2String(item) : item);
        }
        return sb.append(']').toString();
    }
}
