/*
 * Option subclass adding a group catalog, a search keyword and the wrapped source object;
 * ClassifiedListAdapter groups rows by the catalog's first character.
 */
package com.lanvitor.android.sdk.wallet.api.model;

/**
 * 分组列表项: 所属分组 (catalog)、检索用的关键字 (如拼音) 和原对象
 */
public class ClassifiedItem<T> extends Option implements Cloneable {
    private String catalog;
    private String keyword;
    private T obj;

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public T getObj() {
        return obj;
    }

    public void setObj(T obj) {
        this.obj = obj;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
