/*
 * Lists trade records in a ListView as a timeline, one row per record. When the list is null or
 * empty it still reports one row, and the holder's bind hides that row instead of filling it.
 * getView inflates or recycles a row and keeps its TradeRecordViewHolder in the tag. bind picks
 * the timeline image by position, builds the amount label from the record's pay method and colours
 * the status text by the status code.
 */
package com.lanvitor.android.sdk.wallet.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.api.model.TradeRecords;
import com.lanvitor.android.sdk.wallet.helper.MoneyUtils;

import java.util.List;

public class TradeRecordAdapter extends BaseAdapter{
    /**
     * Stores the caller's list reference; the adapter makes no copy.
     */
    private List<TradeRecords.TradeRecord> tradeRecords;
    private Activity activity;

    public TradeRecordAdapter(Activity activity,List<TradeRecords.TradeRecord> tradeRecords) {
        this.tradeRecords = tradeRecords;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Returning 1 for an empty list keeps a single row that bind then hides; for example, null
        // gives 1 row and three records give 3 rows.
        return tradeRecords == null || tradeRecords.size() == 0 ? 1 : tradeRecords.size();
    }

    @Override
    public Object getItem(int i) {
        // No item exists for the placeholder row, so null is returned there.
        return tradeRecords == null || tradeRecords.size() == 0 ? null : tradeRecords.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        TradeRecordViewHolder tradeRecordViewHolder;
        View view = convertView;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.walletsdk_item_separate_order, null);
            tradeRecordViewHolder = new TradeRecordViewHolder();
            tradeRecordViewHolder.initViews(view);
            view.setTag(tradeRecordViewHolder);
        } else {
            tradeRecordViewHolder = (TradeRecordViewHolder) view.getTag();
        }
        // The whole list is passed so that bind can decide between a real row and the hidden
        // placeholder.
        tradeRecordViewHolder.bind(view, position, tradeRecords);
        return view;
    }

    public class TradeRecordViewHolder {

        ImageView lineImageView;
        TextView bankNoView;
        TextView amountView;
        TextView timeView;
        TextView statusView;
        TextView serialView;

        /**
         * 设置控件
         */

        public void initViews(View view) {
            lineImageView = (ImageView) view.findViewById(R.id.iv_line_image);
            bankNoView = (TextView) view.findViewById(R.id.tv_bank_no);
            amountView = (TextView) view.findViewById(R.id.tv_pay_amount);
            timeView = (TextView) view.findViewById(R.id.tv_pay_time);
            statusView = (TextView) view.findViewById(R.id.tv_state_info);
            serialView = (TextView) view.findViewById(R.id.tv_sers_num);
        }

        public void bind(View view, int postion, List<TradeRecords.TradeRecord> data) {
            if (data != null && data.size() > 0) {
                view.setVisibility(View.VISIBLE);
                // Only the first row gets the top timeline piece; every later row uses the middle
                // piece.
                if (postion == 0) {
                    lineImageView.setImageResource(R.drawable.timeline_separate_top);
                } else {
                    lineImageView.setImageResource(R.drawable.timeline_separate_mid);
                }
                TradeRecords.TradeRecord tradeRecord = data.get(postion);
                String pay_method = tradeRecord.getPay_method();
                // The amount is formatted once and reused by every label below.
                String amount = MoneyUtils.toString(tradeRecord.getAmount_yuan());
                bankNoView.setText("");
                // A null pay_method is mapped to the empty string, so the switch falls to the
                // default label instead of throwing.
                switch (pay_method == null ? "" : pay_method) {
                    case "balance":
                        amountView.setText("账户余额支付" + amount + "元");
                        break;
                    case "umpay":
                        amountView.setText("快捷支付" + amount + "元");
                        // Only quick pay sets the bank text; other cases show it empty.
                        bankNoView.setText(tradeRecord.getBank_name() + " 尾号" + tradeRecord.getTail_num());
                        break;
                    // These three method codes share the POS label.
                    case "pos":
                    case "lakalacc":
                    case "lakaladc":
                        amountView.setText("POS支付" + amount + "元");
                        break;
                    case "wechat":
                        amountView.setText("微信支付" + amount + "元");
                        break;
                    case "alipay":
                        amountView.setText("支付宝支付" + amount + "元");
                        break;
                    default:
                        amountView.setText("支付" + amount + "元");
                        break;
                }
                serialView.setText("流水号" + tradeRecord.getTrade_code());
                timeView.setText(tradeRecord.getCreated_at());
                statusView.setText(tradeRecord.getStatus_text());
                // Only status 20 and status 10 set a colour; any other value leaves whatever
                // colour the recycled view already had.
                if (tradeRecord.getStatus_info() == 20) {
                    statusView.setTextColor(activity.getResources().getColor(R.color.green));
                } else if (tradeRecord.getStatus_info() == 10) {
                    statusView.setTextColor(activity.getResources().getColor(R.color.chat_font_grey));
                }
            } else {
                // Hides the placeholder row; a recycled view is made visible again when data
                // arrives.
                view.setVisibility(View.GONE);  // 列表为空的处理
            }

        }
    }
}
