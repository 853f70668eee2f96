/*
 * Holds an option together with a catalog name and an attached object of any type, and can be
 * copied with clone.
 */
package com.lanvitor.android.sdk.auction.data;

import java.io.Serializable;

public class ClassifiedItem<T> extends Option implements Serializable, Cloneable{
    private String catalog;
    private T obj;

    @Override
    public Object clone() {
        ClassifiedItem o = null;
        try {
            // If super.clone() throws, the stack trace is printed and null is returned.
            o = (ClassifiedItem)super.clone();
        } catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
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
}
