/*
 * Model of a list response holding the converted items; the list is stored as passed, not copied.
 */
package com.lanvitor.android.sdk.wallet.api.model;

import java.util.List;

/**
 * 列表结果
 */
public class ListResult<T> {
    private final List<T> list;

    public ListResult(List<T> list) {
        this.list = list;
    }

    public List<T> getList() {
        return list;
    }

    @Override
    public String toString() {
        return "ListResult" + list;
    }
}
