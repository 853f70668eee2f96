/*
 * Shows the user's bid cars in three swipeable tabs for bidding, won and lost, backed by a
 * ViewPager and a PagerSlidingTabStrip. The tab constants double as page positions for the pager
 * adapter's switch and for tabTitleRes, so their order and the title array must match. An optional
 * "tab" intent extra picks the starting page after the strip is attached to the pager.
 */
package com.lanvitor.android.sdk.auction.ui.mybidcar;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.lanvitor.android.sdk.auction.AuctionResources;
import com.lanvitor.android.sdk.auction.segment.PagerSlidingTabStrip;
import com.lanvitor.android.sdk.auction.ui.BaseActivity;
import com.lanvitor.android.sdk.auction.ui.mybidcar.fragment.BaseBidCarFragment;
import com.lanvitor.android.sdk.auction.ui.mybidcar.fragment.BidFailedCarFragment;
import com.lanvitor.android.sdk.auction.ui.mybidcar.fragment.BidSuccessCarFragment;
import com.lanvitor.android.sdk.auction.ui.mybidcar.fragment.BiddingCarFragment;

public class MyBidCarActivity extends BaseActivity {


    /**
     * The tab indexes are final ints set from constant expressions, which is what lets them serve
     * as case labels in getItem. They are also positions in tabTitleRes.
     */
    private final int tabBiding = 0;
    private final int tabSuccess = 1;
    private final int tabFail = 2;
    private final int[] tabTitleRes = new int[]{AuctionResources.string.bidding, AuctionResources.string.bid_success, AuctionResources.string.bid_failed};


    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AuctionResources.layout.activity_my_biding_car);
        initView();
    }

    private void initView() {
        ViewPager pager = (ViewPager) findViewById(AuctionResources.id.viewpager);
        // A limit of 2 with three pages keeps every fragment alive once created, so switching tabs
        // does not rebuild any of them.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new BidCarPagerAdapter());
        PagerSlidingTabStrip pagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(AuctionResources.id.pagerSlidingTabStrip);
        pagerSlidingTabStrip.setViewPager(pager);
        pagerSlidingTabStrip.setTypeface(Typeface.DEFAULT,Typeface.NORMAL);
        String tabToJump = getIntent().getStringExtra("tab");
        // Unknown values and "biding" both leave index at 0. The index > 0 check then skips
        // setCurrentItem, since the pager already starts on the first page.
        if (!TextUtils.isEmpty(tabToJump)) {
            int index = tabBiding;
            if ("biding".equals(tabToJump)) {
                index = tabBiding;
            } else if ("success".equals(tabToJump)) {
                index = tabSuccess;
            } else if ("fail".equals(tabToJump)) {
                index = tabFail;
            }
            if (index > 0) {
                pager.setCurrentItem(index);
            }
        }
    }

    /**
     * A new fragment is created on each getItem call. Any position other than tabBiding or
     * tabSuccess, including tabFail, yields a BidFailedCarFragment.
     */
    class BidCarPagerAdapter extends FragmentStatePagerAdapter {
        public BidCarPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override public Fragment getItem(int i) {
            BaseBidCarFragment fragment;
            switch (i) {
                case tabBiding:
                    fragment = new BiddingCarFragment();
                    break;
                case tabSuccess:
                    fragment = new BidSuccessCarFragment();
                    break;
                default:
                    fragment = new BidFailedCarFragment();
                    break;
            }
            return fragment;
        }

        @Override public int getCount() {
            return tabTitleRes.length;
        }

        @Override public CharSequence getPageTitle(int position) {
            return getTabTitle(position);
        }

        /**
         * Titles are looked up by position in tabTitleRes, so a position outside 0 to 2 throws
         * ArrayIndexOutOfBoundsException.
         */
        public String getTabTitle(int position) {
            return getString(tabTitleRes[position]);
        }


    }

}
