/*
 * Feeds a ListView of bank cards, binding each row through a holder kept in the row's tag.
 * setBankCards replaces the adapter's own copy of the list and refreshes the list. getView
 * inflates or recycles a row and calls the holder's update, which records the row position and
 * styles the row by the card's validity. The adapter itself is the click listener on every row; it
 * turns a click into an AdapterView.OnItemClickListener call using the position that row last
 * bound.
 */
package com.lanvitor.android.sdk.wallet.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.helper.ImageLoaderHelper;
import com.lanvitor.android.sdk.wallet.network.response_data.BankCardListWithChannelDTO;

import java.util.ArrayList;
import java.util.List;

public class BankCardAdapter2 extends BaseAdapter implements View.OnClickListener
{
	/**
	 * Owned by the adapter; setBankCards copies entries into it rather than keeping the caller's
	 * list.
	 */
	private final List<BankCardListWithChannelDTO.BankCardDTO> bankCards = new ArrayList<>();
	private AdapterView.OnItemClickListener itemClickListener;

	@Override
	public int getCount()
	{
		return bankCards.size();
	}

	@Override
	public Object getItem(int position)
	{
		return getBankCard(position);
	}

	public BankCardListWithChannelDTO.BankCardDTO getBankCard(int position)
	{
		return bankCards.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, and onClick passes this same value on.
		return 0;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener)
	{
		this.itemClickListener = itemClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		BankCardViewHolder holder;
		if (convertView == null)
		{
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.walletsdk_item_bounded_bank_card, parent, false);
			holder = new BankCardViewHolder(view);
			view.setTag(holder);
			// Attached only when a row is first inflated; recycled rows keep it, so one listener
			// serves all rows.
			view.setOnClickListener(this);
		}
		else
		{
			view = convertView;
			holder = (BankCardViewHolder) convertView.getTag();
		}
		holder.update(position);
		return view;
	}

	@Override
	public void onClick(View v)
	{
		BankCardViewHolder holder = (BankCardViewHolder) v.getTag();
		if (itemClickListener != null)
		{
			// holder.position is rewritten by every update, so a recycled row reports the row it
			// currently shows, not the one it was created for.
			itemClickListener.onItemClick((AdapterView) v.getParent(), v, holder.position, getItemId(holder.position));
		}
	}

	public void setBankCards(List<BankCardListWithChannelDTO.BankCardDTO> bankCards)
	{
		this.bankCards.clear();
		// A null list leaves the adapter empty instead of failing.
		if (bankCards != null)
		{
			this.bankCards.addAll(bankCards);
		}
		notifyDataSetChanged();
	}

	private final class BankCardViewHolder
	{
		private final ImageView iconView;
		private final TextView bankNameView;
		private final TextView cardNoView;
		private final TextView tipView;
		private final ImageView selectView;
		private final View dividerView;
		int position;

		public BankCardViewHolder(View view)
		{
			this.bankNameView = view.findViewById(R.id.tv_bank_name);
			this.iconView = view.findViewById(R.id.iv_ic_bank);
			this.cardNoView = view.findViewById(R.id.tv_card_no);
			this.tipView = view.findViewById(R.id.tv_tip);
			this.selectView = view.findViewById(R.id.iv_bind_bank_select);
			this.dividerView = view.findViewById(R.id.divider);
		}

		public void update(int position)
		{
			this.position = position;
			BankCardListWithChannelDTO.BankCardDTO card = bankCards.get(position);
			bankNameView.setText(card.bank_name);
			cardNoView.setText("尾号" + card.tail_num);

			ImageLoaderHelper.displayWithPlaceholder(iconView, card.iconUrl, R.drawable.ic_default_bank);

			// Invalid cards are dimmed to 20% alpha with a grey name, show the tip and hide the
			// selector; valid cards get the reverse, which must be set explicitly because holders
			// are reused.
			if (card.is_valid)
			{
				iconView.setAlpha(1f);
				bankNameView.setTextColor(Color.parseColor("#333333"));
				tipView.setVisibility(View.GONE);
				selectView.setVisibility(View.VISIBLE);
			}
			else
			{
				iconView.setAlpha(.2f);
				bankNameView.setTextColor(Color.parseColor("#CCCCCC"));
				tipView.setVisibility(View.VISIBLE);
				selectView.setVisibility(View.GONE);
			}
			// With 3 cards, row 2 equals getCount() - 1, so only the last row loses its divider.
			dividerView.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
		}
	}
}
