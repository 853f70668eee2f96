/*
 * Package-private helpers: a test for a null or empty string, and a reduction of any reflected
 * Type to a Class.
 */
package com.lanvitor.android.router.core;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * small helpers of the router
 */
final class Utils {
    private Utils() {
    }

    static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * the class of a type: List for List&lt;String&gt;, String[] for T[] with T = String, Object for a variable
     */
    static Class<?> getRawType(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        } else if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        } else if (type instanceof GenericArrayType) {
            // Builds a zero-length array of the component's raw class only to obtain the array
            // class. It recurses, so List<String>[] gives List[].
            return Array.newInstance(getRawType(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
        }
        return Object.class;
    }
}
