/*
 * Keeps the caller's lists of auction cars current while they are on screen. Construction
 * registers a push listener that copies the dynamic fields of a changed auction into the matching
 * list entries. It also starts a one-second Handler tick that advances each car's local serverTime
 * toward its preview, close or bargain deadline. Pushes update only the first non-null list,
 * checked in the order auction cars, bid cars, user auctions; the ticker uses the first non-empty
 * one. Results reach a WatcherCallback as count-down, refresh or state-changed signals, which are
 * dropped while disabled. onDestroy must be called to stop both sources.
 */
package com.lanvitor.android.sdk.auction.helper.watcher;

import android.content.Context;
import android.os.Handler;

import com.lanvitor.android.sdk.auction.data.vo.AuctionCarVO;
import com.lanvitor.android.sdk.auction.data.vo.BidCarVO;
import com.lanvitor.android.sdk.auction.data.vo.UserAuctionVO;
import com.lanvitor.android.sdk.auction.helper.faye.FayeService;
import com.lanvitor.android.sdk.auction.util.LogUtil;

import java.util.List;

public class AuctionStateWatcher {

	private Context mContext;
	/**
	 * The three lists belong to the caller and are changed in place. They are assigned only in the
	 * constructor, so the caller's adapters see the updated fields directly.
	 */
	private List<AuctionCarVO> auctionCars;
	private List<BidCarVO> bidCars;
	private List<UserAuctionVO> userAuctions;

	private AuctionStateListenerAdapter listener;
	/**
	 * Created with the no-argument constructor, so the watcher must be built on a thread with a
	 * Looper, and the ticker runs on that thread.
	 */
	private Handler mHandler = new Handler();
	private Runnable ticker;
	/**
	 * May stay null; every notify method checks it, so events before setCallback or after
	 * onDestroy are dropped.
	 */
	private WatcherCallback callback;

	public void setCallback(WatcherCallback callback) {
		this.callback = callback;
	}

	/**
	 * Listening and ticking start at once. Any list may be null, and a callback set later only
	 * receives events from then on.
	 */
	public AuctionStateWatcher(Context context, List<AuctionCarVO> auctionCars, List<BidCarVO> bidCars, List<UserAuctionVO> userAuctions){
		this.mContext = context;
		this.auctionCars = auctionCars;
		this.bidCars = bidCars;
		this.userAuctions = userAuctions;
		subscribeFaye();
		startTicker();
	}

	/**
	 * The anonymous listener is kept in a field so onDestroy can unregister the same instance.
	 */
	private void subscribeFaye() {
		listener = new AuctionStateListenerAdapter(mContext) {
			@Override
			public void onAuctionChanged(AuctionCarVO vo) {
                updateAuction(vo);
			}

			@Override
			public void onCarPublished() {
				// A newly published car is not in any list yet, so a refresh is requested rather
				// than an in-place update.
				notifyRefresh();
			}
		};
		FayeService.addMessageListener(listener);
	}

	/**
	 * Matches entries by id and copies ten state, timing and price fields, leaving other fields
	 * such as the car details as they were. Every entry with that id is updated, not only the
	 * first; with no match, no state-changed notice is sent.
	 */
	private void updateAuction(AuctionCarVO vo) {
		// Only the first non-null list is searched, even if the car appears only in a later list.
		if (auctionCars != null){
			boolean update = false;
			for (AuctionCarVO auctionCar : auctionCars) {
				if (auctionCar != null && auctionCar.id == vo.id){
					auctionCar.state = vo.state;
					auctionCar.auctionType = vo.auctionType;
					auctionCar.bargainAt = vo.bargainAt;
					auctionCar.bargainEndTime = vo.bargainEndTime;
					auctionCar.closedAt = vo.closedAt;
					auctionCar.currentPrice = vo.currentPrice;
					auctionCar.isBeyondReservePrice = vo.isBeyondReservePrice;
					auctionCar.previewAt = vo.previewAt;
					auctionCar.publishedAt = vo.publishedAt;
					auctionCar.serverTime = vo.serverTime;
					update = true;
				}
			}
			if (update){
				notifyStateChanged();
			}
		} else if (bidCars != null) {
			boolean update = false;
			for (BidCarVO bidCar : bidCars) {
				if (bidCar != null && bidCar.id == vo.id){
					bidCar.state = vo.state;
					bidCar.auctionType = vo.auctionType;
					bidCar.bargainAt = vo.bargainAt;
					bidCar.bargainEndTime = vo.bargainEndTime;
					bidCar.closedAt = vo.closedAt;
					bidCar.currentPrice = vo.currentPrice;
					bidCar.isBeyondReservePrice = vo.isBeyondReservePrice;
					bidCar.previewAt = vo.previewAt;
					bidCar.publishedAt = vo.publishedAt;
					bidCar.serverTime = vo.serverTime;
					update = true;
				}
			}
			if (update){
				notifyStateChanged();
			}
		} else if (userAuctions != null) {
			boolean update = false;
			for (UserAuctionVO userAuction : userAuctions) {
				if (userAuction != null && userAuction.id == vo.id){
					userAuction.state = vo.state;
					userAuction.auctionType = vo.auctionType;
					userAuction.bargainAt = vo.bargainAt;
					userAuction.bargainEndTime = vo.bargainEndTime;
					userAuction.closedAt = vo.closedAt;
					userAuction.currentPrice = vo.currentPrice;
					userAuction.isBeyondReservePrice = vo.isBeyondReservePrice;
					userAuction.previewAt = vo.previewAt;
					userAuction.publishedAt = vo.publishedAt;
					userAuction.serverTime = vo.serverTime;
					update = true;
				}
			}
			if (update){
				notifyStateChanged();
			}
		}
	}


	/**
	 * Each second, the clock of a type-0 car counts up to previewAt, then up to closedAt, then
	 * runs while bargainEndTime is positive; a type-1 car ticks only between preview and close.
	 * Example: previewAt 100, closedAt 160, serverTime 98. The first tick gives 99. The second
	 * gives 100, reaches the preview deadline, pins serverTime at 100 and requests a refresh.
	 * Later ticks count toward 160.
	 */
	private void startTicker() {
		ticker = new Runnable() {
			@Override
			public void run() {
				// reschedule first so the tick repeats every second
				mHandler.postDelayed(this, 1000);
				boolean shouldRefresh = false;
				boolean shouldCountDown = false;
				// Only the first non-empty list is ticked; an empty auctionCars list falls through
				// to bidCars.
				if (auctionCars != null && !auctionCars.isEmpty()) {
					for (AuctionCarVO car : auctionCars) {
						if (car != null) {
							if (car.auctionType == 0){
								if (car.previewAt - car.serverTime > 0){
									car.serverTime ++;
									shouldCountDown = true;
									if (car.previewAt - car.serverTime <= 0){
										car.serverTime = car.previewAt;
										shouldRefresh = true;
										shouldCountDown = true;
									}
								} else if (car.closedAt - car.serverTime > 0){
									car.serverTime ++;
									shouldCountDown = true;
									if (car.closedAt - car.serverTime <= 0){
										car.serverTime = car.closedAt;
										shouldRefresh = true;
										shouldCountDown = true;
									}
								} else if (car.bargainEndTime > 0){
									// bargainEndTime is a timestamp in seconds, like closedAt
									car.serverTime += 1;
									shouldCountDown = true;
									// When the bargain deadline is reached, bargainEndTime is
									// cleared to 0, which ends this branch on later ticks; unlike
									// the preview and close cases, serverTime is not pinned here.
									if (car.bargainEndTime - car.serverTime <= 0){
										car.bargainEndTime = 0l;
										shouldRefresh = true;
										shouldCountDown = true;
									}
								}
							} else if (car.auctionType == 1){
								// Before preview starts, a type-1 car's clock stays still, because
								// neither condition lets it advance.
								if (car.previewAt - car.serverTime <= 0 && car.closedAt - car.serverTime > 0){
									car.serverTime ++;
									shouldCountDown = true;
									if (car.closedAt - car.serverTime <= 0){
										car.serverTime = car.closedAt;
										shouldRefresh = true;
										shouldCountDown = true;
									}
								}
							} else {
								// An unknown type is logged on every tick for that car and its
								// clock is left unchanged.
								LogUtil.w("AuctionStateWatcher", "unknown AuctionType:" + car.auctionType);
							}
						}

					}
				} else if (bidCars != null && !bidCars.isEmpty()){
					// Bid cars follow the same per-type rules as the auction list above.
					for (BidCarVO car : bidCars) {
						if (car != null) {
							if (car.auctionType == 0){
								if (car.previewAt - car.serverTime > 0){
									car.serverTime ++;
									shouldCountDown = true;
									if (car.previewAt - car.serverTime <= 0){
										car.serverTime = car.previewAt;
										shouldRefresh = true;
										shouldCountDown = true;
									}
								} else if (car.closedAt - car.serverTime > 0){
									car.serverTime ++;
									shouldCountDown = true;
									if (car.closedAt - car.serverTime <= 0){
										car.serverTime = car.closedAt;
										shouldRefresh = true;
										shouldCountDown = true;
									}
								} else if (car.bargainEndTime > 0){
									car.serverTime += 1;
									shouldCountDown = true;
									if (car.bargainEndTime - car.serverTime <= 0){
										car.bargainEndTime = 0l;
										shouldRefresh = true;
										shouldCountDown = true;
									}
								}
							} else if (car.auctionType == 1){
								if (car.previewAt - car.serverTime <= 0 && car.closedAt - car.serverTime > 0){
									car.serverTime ++;
									shouldCountDown = true;
									if (car.closedAt - car.serverTime <= 0){
										car.serverTime = car.closedAt;
										shouldRefresh = true;
										shouldCountDown = true;
									}
								}
							} else {
								LogUtil.w("AuctionStateWatcher", "unknown AuctionType:" + car.auctionType);
							}
						}

					}
				} else if (userAuctions != null && !userAuctions.isEmpty()){
					// User auctions follow the same per-type rules as well.
					for (UserAuctionVO car : userAuctions) {
						if (car != null) {
							if (car.auctionType == 0){
								if (car.previewAt - car.serverTime > 0){
									car.serverTime ++;
									shouldCountDown = true;
									if (car.previewAt - car.serverTime <= 0){
										car.serverTime = car.previewAt;
										shouldRefresh = true;
										shouldCountDown = true;
									}
								} else if (car.closedAt - car.serverTime > 0){
									car.serverTime ++;
									shouldCountDown = true;
									if (car.closedAt - car.serverTime <= 0){
										car.serverTime = car.closedAt;
										shouldRefresh = true;
										shouldCountDown = true;
									}
								} else if (car.bargainEndTime > 0){
									car.serverTime += 1;
									shouldCountDown = true;
									if (car.bargainEndTime - car.serverTime <= 0){
										car.bargainEndTime = 0l;
										shouldRefresh = true;
										shouldCountDown = true;
									}
								}
							} else if (car.auctionType == 1){
								if (car.previewAt - car.serverTime <= 0 && car.closedAt - car.serverTime > 0){
									car.serverTime ++;
									shouldCountDown = true;
									if (car.closedAt - car.serverTime <= 0){
										car.serverTime = car.closedAt;
										shouldRefresh = true;
										shouldCountDown = true;
									}
								}
							} else {
								LogUtil.w("AuctionStateWatcher", "unknown AuctionType:" + car.auctionType);
							}
						}

					}
				}
				// countDown fires once on any tick that advanced at least one clock, and refresh
				// fires once per tick even when several deadlines pass together.
				if (shouldCountDown){
					countDown();
				}
				if (shouldRefresh){
					notifyRefresh();
				}
			}
		};
		// The first tick runs one second after construction; from then on each run reposts itself
		// until onDestroy removes it.
		mHandler.postDelayed(ticker, 1000);
	}

	/**
	 * While false, the count-down, refresh and state-changed notices are dropped, but the ticker
	 * and pushes still update the lists.
	 */
	protected boolean enabled = true;

	/**
	 * Only a change from false to true sends one refresh, so the listener catches up on anything
	 * missed. Setting false, or setting true while already true, sends nothing, because enabled is
	 * updated before the check.
	 */
	public void setEnabled(boolean enable){
		boolean old = enabled;
		enabled = enable;
		if (!old)
			notifyRefresh();
	}

	private void countDown() {
		if (enabled && callback != null)
			callback.onCountDown();
	}

	private void notifyRefresh() {
		if (enabled && callback != null)
			callback.onRefresh();
	}

	private void notifyStateChanged(){
		if (enabled && callback != null)
			callback.onStateChanged();
	}

	/**
	 * Without this call the ticker keeps reposting itself on the Handler forever. It unregisters
	 * the push listener, cancels the pending tick and clears the callback, so no signal is
	 * delivered afterwards.
	 */
	public void onDestroy(){
		FayeService.removeMessageListener(listener);
		if (mHandler != null) {
			mHandler.removeCallbacks(ticker);
		}
		mHandler = null;
		ticker = null;
		callback = null;
	}


}
