/*
 * Holds create and join flags; hasPermission reports only can_create_cars and ignores has_join.
 */
package com.lanvitor.android.sdk.auction.data.vo;

import java.io.Serializable;

public final class CreatePermissionVO implements Serializable {

    public boolean can_create_cars;

    public boolean has_join;

    public boolean hasPermission() {
        return this.can_create_cars;
    }
}
