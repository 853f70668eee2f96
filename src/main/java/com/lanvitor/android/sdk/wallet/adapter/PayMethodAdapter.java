/*
 * Presents payment methods in a RecyclerView with single selection. An optional extra-channel row
 * can sit at the top, and a collapsed view shows two methods plus a "show more" row. Adapter
 * positions map to list indexes through toDataPosition, which subtracts one when the extra-channel
 * row exists, and selectedPosition is stored as an adapter position. The constructor starts with
 * the methods the model already holds and selects the first; it then fetches methods and re-sorts
 * and re-selects when they arrive. For the payment business type it also re-sorts whenever wallet
 * info updates. PayMethodChecker judges availability against the balance field, and unavailable
 * methods are moved after available ones.
 */
package com.lanvitor.android.sdk.wallet.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.helper.ErrorHandler;
import com.lanvitor.android.sdk.wallet.helper.ImageLoaderHelper;
import com.lanvitor.android.sdk.wallet.helper.MoneyUtils;
import com.lanvitor.android.sdk.wallet.helper.PayMethodChecker;
import com.lanvitor.android.sdk.wallet.helper.StringUtils;
import com.lanvitor.android.sdk.wallet.model_helper.PayMethodChangeListener;
import com.lanvitor.android.sdk.wallet.model_helper.PayMethodModel;
import com.lanvitor.android.sdk.wallet.model_helper.WalletDataManager;
import com.lanvitor.android.sdk.wallet.model_helper.WalletInfoCallback;
import com.lanvitor.android.sdk.wallet.model_helper.items.MyWalletInfo;
import com.lanvitor.android.sdk.wallet.model_helper.items.PayMethodInfo;
import com.lanvitor.android.sdk.wallet.network.response_data.PayMethodListDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 交易方式选择
 */
public final class PayMethodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private final PayMethodModel dataModel;
	private final PayMethodChangeListener<PayMethodInfo> selectionCallback;

	private boolean expanded = false;
	private List<PayMethodInfo> payMethods;
	/**
	 * Adapter position of the selected row, or -1 before any selection succeeds.
	 */
	private int selectedPosition = -1;
	/**
	 * Passed to PayMethodChecker for every availability check; it is changed through setBalance.
	 */
	private long balance = 0; // 用余额来进行判断是否可用
	private boolean hasExtraChannel = false;

	public PayMethodAdapter(String accountCode, String businessType,
							PayMethodChangeListener<PayMethodInfo> callback)
	{
		this(accountCode, businessType, callback, null);
	}

	public PayMethodAdapter(String accountCode, String businessType,
							PayMethodChangeListener<PayMethodInfo> callback,
							PayMethodChangeListener<PayMethodListDTO.ADChannel> extraChannelCallback)
	{
		dataModel = new PayMethodModel(accountCode, businessType);
		selectionCallback = callback;
		payMethods = dataModel.getPayMethods();
		// Selects from the methods the model already holds; if that list is empty, the call
		// returns without selecting anything.
		selectPosition(0);

		dataModel.fetchPayMethods(new WalletInfoCallback<Void>()
		{

			@Override
			public void onSuccess(Void response)
			{
				payMethods = dataModel.getPayMethods();
				// Uses the balance field as it stands when the response arrives, so a setBalance
				// call made earlier decides this branch.
				if (balance == 0 && "payment".equals(dataModel.getBusinessType())) // 只保留余额
				{
					Iterator<PayMethodInfo> it = payMethods.iterator();
					while (it.hasNext())
					{
						PayMethodInfo methodInfo = it.next();
						if (methodInfo.getIndexId() != 6)
						{
							it.remove();
						}
					}
				}
				else
				{
					moveUnavailableToEnd();
				}
				PayMethodListDTO.ExtraChannel extraChannel = dataModel.getExtraChannel();
				// The extra-channel row is shown only when the model returns a channel flagged to
				// show. That row then takes row 0, so the first method is selected at row 1.
				hasExtraChannel = extraChannel != null && extraChannel.isShow();
				selectPosition(hasExtraChannel ? 1 : 0);
				notifyDataSetChanged();
			}

			@Override
			public void onError(Throwable error)
			{
				// An error is shown only when there is nothing to display, so a failed fetch over
				// methods already held stays silent.
				if (payMethods.size() == 0)
				{
					ErrorHandler.showError(error, "获取支付方式失败");
				}
			}
		}, extraChannelCallback);
		if ("payment".equals(businessType))
		{
			WalletDataManager.getInstance().registerCallback(new WalletInfoCallback<MyWalletInfo>()
			{
				@Override
				public void onSuccess(MyWalletInfo response)
				{
					// The selection follows the chosen method to its new row.
					PayMethodInfo selected = getSelectedPayMethod();
					moveUnavailableToEnd();
					if (selected != null)
					{
						// indexOf gives a list index, and the extra-channel offset turns it back
						// into an adapter position; for example, list index 2 becomes row 3.
						selectedPosition = payMethods.indexOf(selected) + (hasExtraChannel ? 1 : 0);
					}
					notifyDataSetChanged();
				}

				@Override
				public void onError(Throwable error)
				{
				}
			});
		}
	}

	private void moveUnavailableToEnd()
	{
		// This is a stable partition: available methods keep their order at the front and
		// unavailable ones keep theirs at the end, so [A unavailable, B, C unavailable] becomes
		// [B, A, C].
		List<PayMethodInfo> others = new ArrayList<>();
		int pos = 0;
		while (pos < payMethods.size()) // 将不可用的放到后面
		{
			PayMethodInfo methodInfo = payMethods.get(pos);
			String unavailableReason = PayMethodChecker.getPayMethodUnavailableReason(methodInfo, balance);
			if (unavailableReason != null)
			{
				// pos is not advanced after a removal because the next element has shifted into
				// that index.
				others.add(payMethods.remove(pos));
			}
			else
			{
				pos += 1;
			}
		}
		payMethods.addAll(others);
	}

	/**
	 * View type 2 is the extra-channel row, type 1 the "show more" row and type 0 a method row.
	 */
	@Override
	public int getItemViewType(int position)
	{
		if (position == 0 && hasExtraChannel)
		{
			return 2;
		}
		else if (getItemCount() == position + 1 && !expanded && payMethods.size() > 2)
		{
			// With five methods collapsed and no extra channel there are 3 rows, so row 2 becomes
			// the "show more" row.
			return 1;
		}
		else
		{
			return 0;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// Any type other than 2 and 0 is built as the "show more" row.
		if (viewType == 2)
		{
			return new OfflineRechargeViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.walletsdk_item_pay_method_offline_recharge, parent, false));
		}
		else if (viewType == 0)
		{
			return new PayMethodViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.walletsdk_item_pay_method, parent, false));
		}
		else
		{
			return new ShowMoreViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.walletsdk_item_pay_method_more, parent, false));
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// "Show more" rows need no binding; their click handler is set in their constructor.
		if (holder instanceof PayMethodViewHolder)
		{
			((PayMethodViewHolder) holder).bind(getPayMethod(position), position);
		}
		else if (holder instanceof OfflineRechargeViewHolder)
		{
			OfflineRechargeViewHolder extraChannelHolder = (OfflineRechargeViewHolder) holder;
			final PayMethodListDTO.ExtraChannel extraChannel = dataModel.getExtraChannel();
			// Read from the model at bind time, so the row reflects the channel from the latest
			// fetch.
			ImageLoaderHelper.display(extraChannelHolder.logoView, extraChannel.usableLogoUrl);
			extraChannelHolder.title.setText(extraChannel.title);
			extraChannelHolder.summaryView.setText(extraChannel.intro);
			holder.itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Router.open(v.getContext(), extraChannel.linkUrl);
				}
			});
		}
	}

	@Override
	public int getItemCount()
	{
		// When collapsed with more than two methods, three rows are used: two methods and the
		// "show more" row. For example, 5 methods plus an extra channel give 4 rows collapsed and
		// 6 rows expanded.
		int count = payMethods.size() <= 2 ? payMethods.size() :
				(expanded ? payMethods.size() : 3);
		return hasExtraChannel ? count + 1 : count;
	}

	private int toDataPosition(int position)
	{
		return hasExtraChannel ? position - 1 : position;
	}

	private void selectPosition(int position)
	{
		int dataPosition = toDataPosition(position);
		// Targets out of range, including the extra-channel row itself, are ignored.
		if (dataPosition < 0 || dataPosition >= payMethods.size())
		{
			return;
		}
		int previousPosition = selectedPosition;
		PayMethodInfo previousInfo = getPayMethod(previousPosition);
		// The previous choice is judged against the current balance; if it is unavailable, its row
		// is refreshed and the selection is left unchanged.
		if (previousInfo != null && PayMethodChecker.getPayMethodUnavailableReason(previousInfo, balance) != null)
		{
			// 之前的是不可用的，那就不用变化
			notifyItemChanged(previousPosition);
			return;
		}
		if (previousPosition >= 0)
		{
			notifyItemChanged(previousPosition);
		}
		PayMethodInfo info = getPayMethod(position);
		if (info == null)
		{
			return;
		}
		// 判断是否可用
		String unavailableReason = PayMethodChecker.getPayMethodUnavailableReason(info, balance);
		if (unavailableReason != null)
		{
			// 不可用，那就直接加载即可
			notifyItemChanged(position);
			return;
		}
		// The callback fires only when a new, available method becomes selected, and it receives
		// the previous info (possibly null) and the new one.
		selectedPosition = position;
		notifyItemChanged(selectedPosition);
		if (selectionCallback != null)
		{
			selectionCallback.onChanged(previousInfo, info);
		}
	}

	private @Nullable
	PayMethodInfo getPayMethod(int position)
	{
		int dataPosition = toDataPosition(position);
		return (dataPosition >= 0 && dataPosition < payMethods.size()) ?
				payMethods.get(dataPosition) : null;
	}

	private static class OfflineRechargeViewHolder extends RecyclerView.ViewHolder
	{
		final ImageView logoView;
		final TextView title;
		final TextView summaryView;

		OfflineRechargeViewHolder(View itemView)
		{
			super(itemView);
			logoView = itemView.findViewById(R.id.iv_icon);
			title = itemView.findViewById(R.id.tv_name);
			summaryView = itemView.findViewById(R.id.tv_summary);
		}
	}

	private final class ShowMoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		ViewGroup areaView;
		TextView tipView;

		ShowMoreViewHolder(View itemView)
		{
			super(itemView);
			itemView.setOnClickListener(this);
			areaView = itemView.findViewById(R.id.show_more_area);
			tipView = itemView.findViewById(R.id.show_more_tip_tv);
		}

		@Override
		public void onClick(View v)
		{
			// The "show more" row, the last one, turns into the third method and the methods
			// after it are inserted below.
			int position = getItemCount() - 1;
			expanded = true;
			notifyItemChanged(position);
			// For example, with 5 methods and no extra channel, the collapsed last row 2 is
			// rebound and 2 rows are inserted starting at row 3.
			notifyItemRangeInserted(position + 1, payMethods.size() - 3);
		}
	}

	private final class PayMethodViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		ImageView logoView;
		TextView nameView;
		TextView summaryView;
		ImageView selectView;
		View dividerView;
		ViewGroup rootView;

		private int mPosition;

		PayMethodViewHolder(View itemView)
		{
			super(itemView);
			rootView = (ViewGroup) itemView;
			rootView.setOnClickListener(this);
			nameView = itemView.findViewById(R.id.tv_name);
			summaryView = itemView.findViewById(R.id.tv_summary);
			selectView = itemView.findViewById(R.id.iv_select);
			logoView = itemView.findViewById(R.id.iv_icon);
			dividerView = itemView.findViewById(R.id.divide_line);
		}

		void bind(PayMethodInfo item, int position)
		{
			// Adapter position that onClick compares with selectedPosition and writes into it.
			this.mPosition = position;
			// 进行赋值
			nameView.setText(item.getTitle());
			if (item.getIndexId() == 6) // 账户余额
			{
				// The summary for index id 6 comes from the wallet info held by WalletDataManager
				// rather than from the item's intro.
				MyWalletInfo walletInfo = WalletDataManager.getInstance().getWalletInfo();
				summaryView.setText(StringUtils.format("可使用余额：%s元",
						MoneyUtils.toString(walletInfo.getBalance())));
			}
			else
			{
				summaryView.setText(item.getIntro());
			}
			selectView.setSelected(selectedPosition == position);
			boolean available = PayMethodChecker.isPayMethodAvailable(item);
			String reason = PayMethodChecker.getPayMethodUnavailableReason(item, balance);
			// A row is enabled only if the method is available in itself and has no reason against
			// it at the current balance; otherwise its summary shows that reason.
			if (available && reason == null)
			{
				ImageLoaderHelper.display(logoView, item.getUsableLogoUrl());
				selectView.setEnabled(true);
				rootView.setEnabled(true);
			}
			else
			{
				ImageLoaderHelper.display(logoView, item.getDisableLogoUrl());
				selectView.setEnabled(false);
				rootView.setEnabled(false);
				summaryView.setText(reason);
			}
		}

		@Override
		public void onClick(View v)
		{
			// Only the previous row is rebound to clear its mark; this row's selector is set
			// directly instead of rebinding the row.
			if (selectedPosition != mPosition)
			{
				int previousSelectPosition = selectedPosition;
				selectedPosition = mPosition;
				notifyItemChanged(previousSelectPosition);
				selectView.setSelected(true);
				if (selectionCallback != null)
				{
					selectionCallback.onChanged(getPayMethod(previousSelectPosition), getSelectedPayMethod());
				}
			}
		}
	}

	public @Nullable
	PayMethodInfo getSelectedPayMethod()
	{
		return getPayMethod(selectedPosition);
	}

	public String getSelectedChannelName()
	{
		PayMethodInfo selectedPayMethod = getSelectedPayMethod();
		if (selectedPayMethod == null)
		{
			// When nothing is selected, this returns an empty name rather than null.
			return "";
		}
		else
		{
			return selectedPayMethod.getChannelName();
		}
	}

	public void setBalance(long balance)
	{
		// Rebinds every row with the new balance but does not re-sort the list.
		this.balance = balance;
		notifyDataSetChanged();
	}

	public void saveSelection()
	{
		// Passes the current selection, which may be null, to the model to store as the default.
		dataModel.saveDefaultPayMethod(getSelectedPayMethod());
	}
}
