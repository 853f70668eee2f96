/*
 * Feeds a list of Bill records. getView reuses rows through a ViewHolder kept as the view tag,
 * then binds each bill's icon, name, amount, time, fee and status. A click on any row opens
 * NewTransDetailActivity with that row's bill. The adapter keeps the caller's list itself, not a
 * copy, so changes to it appear once the caller notifies the adapter.
 */
package com.lanvitor.android.sdk.wallet.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.activity.NewTransDetailActivity;
import com.lanvitor.android.sdk.wallet.api.model.Bill;
import com.lanvitor.android.sdk.wallet.helper.ClickUtils;
import com.lanvitor.android.sdk.wallet.helper.ImageLoaderHelper;
import com.lanvitor.android.sdk.wallet.helper.StringUtils;

import java.util.List;

/**
 * @desc 交易记录列表适配器
 */

public class TransRecordAdapter extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater inflater;
    private List<Bill> bills;

    private Context mContext;

    public TransRecordAdapter(Context context, List<Bill> bills) {
        this.mContext = context;
        this.bills = bills;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Reads the size directly, so bills must not be null.
        return bills.size();
    }

    @Override
    public Object getItem(int position) {
        return bills.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with a bill when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is no recycled view; the holder is stored as the tag
        // that onClick later reads.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(WalletResources.layout.walletsdk_item_trans_record, parent, false);
            holder.bindViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // holder.bill is replaced on every bind, so a recycled row opens the bill it currently
        // shows.
        holder.bill = bills.get(position);
        holder.bind(holder.bill);
        // Every row shares the adapter as its click listener.
        convertView.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {

        // The click is skipped when ClickUtils.isFastDoubleClick reports it for this view; the
        // bill comes from the holder tag set in getView.
        if (!ClickUtils.isFastDoubleClick(v)) {
            TransRecordAdapter.ViewHolder holder = (TransRecordAdapter.ViewHolder) v.getTag();
            Intent intent = new Intent(mContext, NewTransDetailActivity.class);
            intent.putExtra("TRANS_RECORD", holder.bill);
            mContext.startActivity(intent);
        }
    }

    class ViewHolder {
        ImageView iconView;
        TextView typeText;
        TextView amountText;
        TextView timeText;
        TextView statusText;
        TextView feeText;
        Bill bill;

        public void bindViews(View view) {
            iconView = (ImageView) view.findViewById(WalletResources.id.iv_business_icon);
            typeText = (TextView) view.findViewById(WalletResources.id.tv_business_type_info);
            amountText = (TextView) view.findViewById(WalletResources.id.tv_amount);
            timeText = (TextView) view.findViewById(WalletResources.id.tv_time);
            statusText = (TextView) view.findViewById(WalletResources.id.tv_state);
            feeText = (TextView) view.findViewById(WalletResources.id.tv_fee);
        }

        public void bind(Bill bill) {

            if (bill != null) {

                ImageLoaderHelper.displayWithPlaceholder(iconView,
                        bill.getTradeIcon(), WalletResources.drawable.ic_trade_default);
                typeText.setText(bill.getRecordName());
                // Appends the yuan unit to the amount exactly as the bill gives it.
                amountText.setText(bill.getTransactionMoney() + "元");

                String creatTime = bill.getRecordCreatTime();
                // Drops the last 3 characters of the creation time, so a 19-character value shows
                // its first 16.
                timeText.setText(creatTime.substring(0, creatTime.length() - 3));

                // The fee row is hidden explicitly when blank, because a recycled row may still
                // show an earlier fee.
                if (!StringUtils.isBlank(bill.getRecordNameSfee())) {
                    feeText.setVisibility(View.VISIBLE);
                    feeText.setText(bill.getRecordNameSfee());
                } else {
                    feeText.setVisibility(View.GONE);
                }
                // Extra info takes precedence and is always grey; otherwise status "2" is red, "0"
                // light blue and "1" the default filter color, and any other code leaves the color
                // the row already had.
                if (!StringUtils.isBlank(bill.getTransactionOtherInfo())) {
                    statusText.setText(bill.getTransactionOtherInfo());
                    statusText.setTextColor(mContext.getResources().getColor(WalletResources.color.text_light_grey));
                } else {
                    statusText.setText(bill.getTransactionInfo());
                    if ("2".equals(bill.getTransactionStatus())) {
                        statusText.setTextColor(mContext.getResources().getColor(WalletResources.color.red));
                    } else if ("0".equals(bill.getTransactionStatus())) {
                        statusText.setTextColor(mContext.getResources().getColor(WalletResources.color.text_light_blue));
                    } else if ("1".equals(bill.getTransactionStatus())) {
                        statusText.setTextColor(mContext.getResources().getColor(WalletResources.color.text_filter_default));
                    }
                }
            }
        }
    }
}
