package com.lanvitor.android.sdk.auction.segment.picker;

/**
 * 函数源
 *
 */
public abstract class ItemSource<T> {
}
