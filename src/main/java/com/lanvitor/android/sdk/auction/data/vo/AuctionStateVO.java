/*
 * Pairs an auction state string with a list of operation strings.
 */
package com.lanvitor.android.sdk.auction.data.vo;

import java.io.Serializable;
import java.util.List;

public final class AuctionStateVO implements Serializable {
    public String state;
    public List<String> operation;
}
