/*
 * Serializable holder of one auction's timing fields, price text, state and type, with no
 * behaviour of its own and no checks on the values it is given.
 */
package com.lanvitor.android.sdk.auction.data.vo;

public final class AuctionTimes implements java.io.Serializable {

    public String currentPrice;
    public long previewAt;
    public int id;
    public long bargainEndTime;
    public long bargainAt;
    public long closedAt;
    public long serverTime;
    public int state;
    public int auctionType;
    public long publishedAt;
    public boolean isBeyondReservePrice;
}
