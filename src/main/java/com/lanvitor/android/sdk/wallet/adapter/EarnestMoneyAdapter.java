/*
 * Supplies RecyclerView rows for earnest-money accounts, building each holder from
 * walletsdk_item_earnest_money through the inherited inflateItemView. Binding happens in
 * EarnestMoneyViewHolder, which reaches back to this adapter's listener to report withdraw taps;
 * the constructor requires that listener.
 */
package com.lanvitor.android.sdk.wallet.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.network.response_data.EarnestMoneyList;

public class EarnestMoneyAdapter extends BindingAdapter
{
	final EarnestMoneyListener listener;
	final boolean enabled;

	public EarnestMoneyAdapter(boolean enabled, @NonNull EarnestMoneyListener listener)
	{
		this.enabled = enabled;
		this.listener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// Delegates so that createHolder can also be called directly with the narrower
		// EarnestMoneyViewHolder return type.
		return createHolder(parent, viewType);
	}

	public EarnestMoneyViewHolder createHolder(ViewGroup parent, int viewType)
	{
		return new EarnestMoneyViewHolder(inflateItemView(parent, R.layout.walletsdk_item_earnest_money));
	}

	public interface EarnestMoneyListener
	{
		void onWithdraw(EarnestMoneyList.EarnestMoneyItem item);
	}
}
