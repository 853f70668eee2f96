/*
 * Binds one earnest-money account row: its name, its available and frozen amounts, and up to three
 * actions. Details and recharge open activities directly with the item's codes, while withdraw is
 * passed to the owning EarnestMoneyAdapter's listener.
 */
package com.lanvitor.android.sdk.wallet.adapter;

import android.view.View;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.activity.NewChargeMethodActivity;
import com.lanvitor.android.sdk.wallet.activity.TransRecordActivity;
import com.lanvitor.android.sdk.wallet.network.response_data.EarnestMoneyList;

class EarnestMoneyViewHolder extends BindingAdapter.BindingViewHolder<EarnestMoneyList.EarnestMoneyItem>
{
	final TextView nameView;
	final TextView remainingView;
	final TextView frozenView;
	final View detailsView;
	final View rechargeView;
	final View withdrawView;

	EarnestMoneyViewHolder(View itemView)
	{
		super(itemView);
		nameView = itemView.findViewById(R.id.earnest_money_name);
		remainingView = itemView.findViewById(R.id.remaining_amount);
		frozenView = itemView.findViewById(R.id.frozen_amount);
		detailsView = itemView.findViewById(R.id.view_details);
		rechargeView = itemView.findViewById(R.id.recharge);
		withdrawView = itemView.findViewById(R.id.withdraw);
	}

	@Override
	public void bind(final EarnestMoneyList.EarnestMoneyItem item, BindingAdapter adapter)
	{
		// bind depends on being used with an EarnestMoneyAdapter; any other adapter makes this
		// cast throw.
		final EarnestMoneyAdapter earnestAdapter = (EarnestMoneyAdapter) adapter;
		nameView.setText(item.accountName);
		// Amounts are inserted with %s, so they appear in their toString form with no number
		// formatting.
		remainingView.setText(String.format("余留金额：%s元", item.availableBalance));
		frozenView.setText(String.format("冻结金额：%s元", item.frozenBalance));
		// Listeners are set anew on each bind so that the captured item matches the row after
		// recycling.
		detailsView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TransRecordActivity.start(v.getContext(), item.accountCode);
			}
		});
		// The recharge button is shown and wired only when showRecharge is set; otherwise it is
		// hidden, and any listener left from an earlier bind stays but cannot be tapped while the
		// view is GONE.
		if (item.showRecharge)
		{
			rechargeView.setVisibility(View.VISIBLE);
			rechargeView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					NewChargeMethodActivity.startWithEarnestAccount(v.getContext(), item.businessCode, item.accountCode, null);
				}
			});
		}
		else
		{
			rechargeView.setVisibility(View.GONE);
		}
		if (item.showWithdraw)
		{
			withdrawView.setVisibility(View.VISIBLE);
			withdrawView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					earnestAdapter.listener.onWithdraw(item);
				}
			});
		}
		else
		{
			withdrawView.setVisibility(View.GONE);
		}
	}
}
