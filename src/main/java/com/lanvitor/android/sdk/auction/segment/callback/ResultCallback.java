package com.lanvitor.android.sdk.auction.segment.callback;

/**
 * select callback
 *
 */
public interface ResultCallback<T> {
    /**
     * option selected
     *
     * @param label    the label of selected option
     * @param value    the value of selected option
     * @param position the position of selected option in list
     * @param function the selected item
     */
    void onItemSelected(String label, String value, int position, T function);
}
