/*
 * Auction session summary that turns its raw fields into list text: title, date and time, car
 * count, bid type and status label. The state strings "biding", "waiting" and "finished" and the
 * bidType "sealed" drive these choices. startTime is read as seconds. Sessions sort by startTime
 * through compareTo.
 */
package com.lanvitor.android.sdk.auction.data.vo;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.lanvitor.android.sdk.auction.util.DateUtils;

public final class SessionSummaryVO implements java.io.Serializable, Comparable<SessionSummaryVO> {
    public String themeName; //场次名称
    public String cityName;
    public String provinceName;
    public String state;
    public int carCounts; //总车辆
    public long startTime; //开始时间
    public int id;
    public String bidType; //sealed 暗标
    public long serverTime; //服务器时间
    public long bargainEndTime; //最后在线议价结束时间
    public long bidEndTime; //竞价结束时间
    public String noticeText;
    public boolean noticeActive;
    public int carRemainingCounts; //剩余车辆
    public int isOnSite; //是否现场
    public String shopName;

    public boolean isShowDate = true;

    public String getTitleTip() {
        StringBuilder builder = new StringBuilder();
        builder.append(themeName)
                .append("  ")
                .append("共")
                .append(carCounts)
                .append("辆");
        return builder.toString();
    }

    private boolean isSealedBid() {
        return "sealed".equals(bidType);
    }

    public String getDate() {
        // startTime is in seconds, so it is scaled by 1000 for the formatter here and in getTime.
        return DateUtils.formatAuctionCarStartDay(startTime * 1000);
    }

    public String getTime() {
        return DateUtils.formatTimeFromLong(startTime * 1000, "HH:mm");
    }

    /**
     * Only a bidding session gets a styled result. A sealed bid shows the total alone, e.g. "12辆".
     * An open bid shows remaining over total, e.g. "5/12辆", with "5" in red. Other states return
     * the plain total.
     */
    public CharSequence getCarCount() {
        //拍卖中
        if ("biding".equals(state)) {
            //暗拍没有剩余车辆
            String count = isSealedBid() ? carCounts + "辆" : carRemainingCounts + "/" + carCounts + "辆";
            // length is the index of "/", so the red span runs from 0 up to just before it; a
            // sealed string has no "/", and the -1 goes unused because the span step is skipped.
            int length = count.indexOf("/");
            SpannableString spannableString = new SpannableString(count);
            if (!isSealedBid()) {
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4040")), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannableString;
        }
        return carCounts + "辆";
    }

    public String getBidType() {
        return isSealedBid() ? "暗标" : "竞拍";
    }

    public String getTipType() {
        // Any state other than the three known strings, including null, gives an empty label.
        return "biding".equals(state) ? (isSealedBid() ? "正在投标" : "正在竞拍") : ("waiting".equals(state) ? "等待开拍" : ("finished".equals(state) ? "竞拍结束" : ""));
    }

    public boolean isBiding() {
        return "biding".equals(state);
    }

    @Override
    public int compareTo(SessionSummaryVO another) {
        if (this.startTime > another.startTime) {
            return 1;
        }
        if (this.startTime < another.startTime) {
            return -1;
        }
        return 0;
    }
}
