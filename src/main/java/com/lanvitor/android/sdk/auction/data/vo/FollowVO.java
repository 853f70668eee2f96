/*
 * Holds whether a car can be followed and whether it already is.
 */
package com.lanvitor.android.sdk.auction.data.vo;

import java.io.Serializable;

public final class FollowVO implements Serializable {

    public boolean can_follow;

    public boolean is_follow;
}
