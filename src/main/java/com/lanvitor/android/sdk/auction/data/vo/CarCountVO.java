/*
 * Holds four counters for the user's auction areas and formats each with a unit suffix, so
 * joined_auctions_count 3 gives "3辆". Three counts use 辆, while orders_count uses 笔.
 */
package com.lanvitor.android.sdk.auction.data.vo;

import java.io.Serializable;

public final class CarCountVO implements Serializable {

    public int joined_auctions_count;

    public int my_auctions_count;

    public int followed_auctions_count;

    public int orders_count;

    public String getJoinedCount() {
        return String.format("%d辆", this.joined_auctions_count);
    }

    public String getAuctionCount() {
        return String.format("%d辆", this.my_auctions_count);
    }

    public String getFollowedCount() {
        return String.format("%d辆", this.followed_auctions_count);
    }

    public String getOrderCount() {
        return String.format("%d笔", this.orders_count);
    }

}
