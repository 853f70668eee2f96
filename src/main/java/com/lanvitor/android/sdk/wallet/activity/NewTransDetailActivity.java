/*
 * Shows the details of one transaction record, a Bill passed in the launching Intent under
 * "TRANS_RECORD". onCreate inflates the layout and reads the Bill before initView fills the views,
 * so the Bill has to be there before any view is bound. Status title, amount, serial number and
 * both times are always written. The fee, record number, business type and funding source rows are
 * made visible only when their text is not blank. The cancel view is the only interactive control,
 * and it closes the screen.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.api.model.Bill;
import com.lanvitor.android.sdk.wallet.helper.ClickUtils;
import com.lanvitor.android.sdk.wallet.helper.StringUtils;

public class NewTransDetailActivity extends BaseActivity2 implements View.OnClickListener{
    /**
     * Read once in onCreate. Every view filled in initView takes its text from this record.
     */
    private Bill bill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(WalletResources.layout.walletsdk_activity_trans_detail);
        // The extra has to be a serialized Bill, because initView dereferences it without a null
        // check.
        bill = (Bill) getIntent().getSerializableExtra("TRANS_RECORD");
        initView();
    }

    private void initView() {
        TextView tvState = (TextView) findViewById(WalletResources.id.tv_state);
        tvState.setText(bill.getRecordDetailTitle());

        ImageView ivIcon = (ImageView) findViewById(WalletResources.id.iv_icon);
        // Status picks the color and icon: "1" is green with the success icon, "2" is red with the
        // fail icon, and "0" or "3" is light blue with the progress icon. Any other value keeps
        // the layout's default color and icon.
        if ("1".equals(bill.getTransactionStatus())) {
            tvState.setTextColor(ContextCompat.getColor(this,WalletResources.color.text_green));
            ivIcon.setImageResource(WalletResources.drawable.ic_trade_detail_success);
        } else if ("2".equals(bill.getTransactionStatus())) {
            tvState.setTextColor(ContextCompat.getColor(this,WalletResources.color.red));
            ivIcon.setImageResource(WalletResources.drawable.ic_trade_detail_fail);
        } else if ("0".equals(bill.getTransactionStatus()) || "3".equals(bill.getTransactionStatus())) {
            tvState.setTextColor(ContextCompat.getColor(this,WalletResources.color.text_light_blue));
            ivIcon.setImageResource(WalletResources.drawable.ic_trade_detail_progress);
        }

        TextView tvAmount = (TextView) findViewById(WalletResources.id.tv_amount);
        tvAmount.setText(bill.getTransactionMoney());

        // Optional row: it is made visible only when its text is non-blank, so a blank or absent
        // value leaves the row at the layout's initial visibility. The three rows below follow the
        // same rule.
        if(!StringUtils.isBlank(bill.getRecordDetailTitleSfee())){
            findViewById(WalletResources.id.rl_fee).setVisibility(View.VISIBLE);
            TextView tvFee = (TextView) findViewById(WalletResources.id.tv_fee);
            tvFee.setText(bill.getRecordDetailTitleSfee());
        }

        if (!StringUtils.isBlank(bill.getRecordNumber())) {
            findViewById(WalletResources.id.rl_order_code).setVisibility(View.VISIBLE);
            TextView tvOrderCode = (TextView) findViewById(WalletResources.id.tv_order_code);
            tvOrderCode.setText(bill.getRecordNumber());
        }

        if (!StringUtils.isBlank(bill.getBusinessType())) {
            findViewById(WalletResources.id.rl_bussiness_type).setVisibility(View.VISIBLE);
            TextView tvBussinessType = (TextView) findViewById(WalletResources.id.tv_bussiness_type);
            tvBussinessType.setText(bill.getBusinessType());
        }

        // Unlike the record number above, the serial number is set unconditionally, and its row is
        // never toggled here.
        TextView tvOrderId = (TextView) findViewById(WalletResources.id.tv_order_id);
        tvOrderId.setText(bill.getSerialNumber());

        if (!StringUtils.isBlank(bill.getFundingSources())){
            findViewById(WalletResources.id.rl_captial_channel).setVisibility(View.VISIBLE);
            TextView tvCaptialChannel = (TextView) findViewById(WalletResources.id.tv_captial_channel);
            tvCaptialChannel.setText(bill.getFundingSources());
        }
        TextView tvCreateTime = (TextView) findViewById(WalletResources.id.tv_create_time);
        tvCreateTime.setText(bill.getRecordCreatTime());
        TextView tvUpdateTime = (TextView) findViewById(WalletResources.id.tv_update_time);
        tvUpdateTime.setText(bill.getRecordUpdateTime());

        findViewById(WalletResources.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps inside the fast-double-click window are dropped before the id check, so a quick
        // second tap cannot call finish twice.
        if (ClickUtils.isFastDoubleClick(v))return;
        if(v.getId() == WalletResources.id.tv_cancel){
            finish();
        }
    }
}
