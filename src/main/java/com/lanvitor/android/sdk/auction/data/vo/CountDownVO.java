/*
 * Carries remaining-time values and the bidEndTime, closedAt and serverTime timestamps behind an
 * auction countdown, with no logic.
 */
package com.lanvitor.android.sdk.auction.data.vo;

import java.io.Serializable;

public final class CountDownVO implements Serializable {
    public long startRemainTime;
    public long endRemainTime;
    public long dealRemainTime;
    public long remainTime;
    public boolean isCrazy;
    public long closeRemainTime;

    public long bidEndTime;
    public long closedAt;
    public long serverTime;

    public long allTime;
}
