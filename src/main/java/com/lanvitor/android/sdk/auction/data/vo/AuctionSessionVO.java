/*
 * Describes one auction session; AuctionCarVO and BidCarVO read its bidType, startTime and
 * themeName to build session text, multiplying startTime by 1000 first.
 */
package com.lanvitor.android.sdk.auction.data.vo;

import java.io.Serializable;

public final class AuctionSessionVO implements Serializable {

    public String bidType;

    public int id;

    public String state;

    public long startTime;

    public long bidEndTime;

    public int carCounts;

    public int carRemainingCounts;

    public int carSuccessCounts;

    public String themeName;
}
