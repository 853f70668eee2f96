/*
 * Turns a raw query string into nested maps and lists, like a JSON object. splitQuery cuts the
 * query into a flat name, value, name, value list. parseParams splits each name into bracket
 * segments, optionally URL-decodes the value, and hands both to putParam. putParam walks the
 * segments from a root map, reusing or creating containers, where a numeric or empty next segment
 * makes a list and any other a map.
 */
package com.lanvitor.android.router.core;

import android.support.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * parse query params whose names may hold bracketed paths,
 * such as <code>abc[1][df]=123&ab[]=33</code>
 */
public final class QueryParams {
    static List<Object> newArrayList() {
        return new ArrayList<>();
    }

    static Map<String, Object> newLinkedHashMap() {
        return new LinkedHashMap<>();
    }

    /**
     * Splits each name into segments, e.g. abc[0][df] into [abc, 0, df] and ab[] into [ab, ""]; a
     * name with no bracket is one segment. Only values are decoded, and later pairs merge into
     * what earlier pairs built, so pair order matters.
     */
    public static Map<String, Object> parseParams(List<String> nameAndValues, boolean decodeValue) {
        if ((nameAndValues.size() & 1) != 0) {
            throw new IllegalArgumentException("nameAndValues.size() must be even");
        }
        Map<String, Object> ret = newLinkedHashMap();
        for (int i = 0, size = nameAndValues.size(); i < size; i += 2) {
            String path = nameAndValues.get(i).trim();
            String value = nameAndValues.get(i + 1);
            value = value == null ? null : value.trim();

            // parse name little by little
            List<String> names = new ArrayList<>();
            int key = path.indexOf('[');
            while (key >= 0) {
                int end = path.indexOf(']', key + 1);
                // No ']' after a '[' makes indexOf return -1. Text after the last ']', as c in
                // a[b]c, is dropped.
                if (end <= 0) throw new IllegalArgumentException("bracket not in couples");
                if (names.size() == 0) {
                    names.add(path.substring(0, key));
                }
                names.add(path.substring(key + 1, end));
                key = path.indexOf('[', end + 1);
            }
            if (names.size() == 0) {
                names.add(path);
            }
            value = value == null ? null : decodeValue ? urlDecode(value) : value;
            putParam(ret, names, value);
        }
        return ret;
    }

    /**
     * put a param into the root object
     *
     * @param root       the root just like a json object
     * @param names      path of the param, like [ab, c, df] for ab[c][df]
     * @param value      param value
     */
    @SuppressWarnings("unchecked")
    static void putParam(Map<String, Object> root, List<String> names, @Nullable String value) {
        // Walks all segments but the last, then stores value at the last. For ab[]=33 then
        // ab[]=34: ab is missing and the next segment is empty, so a list is made, and each empty
        // last key appends, giving ab=[33, 34].
        int size = names.size();
        Object param = root;
        for (int i = 0; i < size - 1; ++i) {
            String name = names.get(i);
            if (param instanceof Map) {
                Map<String, Object> parent = (Map<String, Object>) param;
                // override if exists
                if (parent.containsKey(names.get(i))) {
                    param = ((Map<String, Object>) param).get(name);
                    if (param == null) {
                        throw new IllegalArgumentException();        // cannot override null
                    }
                } else {
                    param = isNumeric(names.get(i + 1)) ? newArrayList() : newLinkedHashMap();
                    parent.put(name, param);
                }
            } else if (param instanceof List) {
                List<Object> parent = (List<Object>) param;
                if (!isNumeric(name)) {
                    throw new IllegalArgumentException("it's an array");
                }
                if (name.isEmpty()) {
                    throw new IllegalArgumentException("path cannot be empty");
                }
                int index = Integer.valueOf(name);
                // Elements must be made in order: abc[1][df] on an empty list finds 1 > size 0 and
                // throws, while abc[0][df]=1 appends a new map as element 0.
                if (index < parent.size()) {
                    // override if exists
                    param = parent.get(index);
                    if (param == null) {
                        throw new IllegalArgumentException();        // cannot override null
                    }
                } else if (index == parent.size()) {            // create
                    param = isNumeric(names.get(i + 1)) ? newArrayList() : newLinkedHashMap();
                    parent.add(param);
                } else {
                    throw new IllegalArgumentException("you must create array element one by one");
                }
            } else {
                throw new IllegalArgumentException("not a supported Collection");
            }
        }

        // the last key
        String key = names.get(names.size() - 1);
        // A map overwrites, so a repeated plain name keeps its last value; a list only appends and
        // needs an empty last segment. If the walk ended on a plain value, as for a=1 followed by
        // a[b]=2, the else branch throws.
        if (param instanceof Map) {
            Map<String, Object> m = (Map<String, Object>) param;
            if (key.isEmpty()) throw new IllegalArgumentException("map must specify a name of key");
            m.put(key, value);
        } else if (param instanceof List) {
            List<Object> l = (List<Object>) param;
            if (!key.isEmpty()) throw new IllegalArgumentException("list cannot specify name");
            l.add(value);
        } else {
            throw new UnsupportedOperationException("cannot override this value");
        }
    }

    /**
     * Decodes %XX escapes as UTF-8 and '+' as a space; a malformed escape throws
     * IllegalArgumentException.
     */
    public static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
            //never happens
            throw new RuntimeException("never happens");
        }
    }

    /**
     * split query and return them like name1,value1,name2,value2.
     *
     * @return a list of name-value pair list
     */
    public static List<String> splitQuery(String q) {
        List<String> ret = new ArrayList<>();
        if (q == null || q.length() == 0) return ret;
        // Each pass takes the text up to the next '&' or the end. As i may equal the length, a
        // trailing '&' adds an empty name with a null value: a=1& gives [a, 1, "", null].
        for (int i = 0; i <= q.length(); ) {
            int j = q.indexOf('&', i);
            if (j == -1) j = q.length();

            int k = q.indexOf('=', i);
            // No '=' before the next '&': the whole segment is the name and the value is null.
            // Only the first '=' splits, so a=b=c gives b=c.
            if (k == -1 || k > j) {
                ret.add(q.substring(i, j));
                ret.add(null);
            } else {        // k <= j
                ret.add(q.substring(i, k));
                ret.add(q.substring(k + 1, j));
            }
            i = j + 1;
        }
        return ret;
    }

    /**
     * True for an empty sequence, which is how ab[] picks a list.
     */
    private static boolean isNumeric(CharSequence seq) {
        for (int i = 0, size = seq.length(); i < size; ++i) {
            char ch = seq.charAt(i);
            if (ch < '0' || ch > '9') {
                return false;
            }
        }
        return true;
    }
}
