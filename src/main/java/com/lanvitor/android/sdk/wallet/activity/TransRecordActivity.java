/*
 * Shows an account's transaction records inside a RecordFragment and lets the user filter them by
 * type. The account code from the starting intent goes into the fragment's arguments, and a
 * fragment restored by the fragment manager is reused instead of adding a second one. The filter
 * button toggles a lazily created popup; choosing an option updates the title text and calls
 * setType on the fragment, and dismissing the popup restores the button text.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.api.model.Option;
import com.lanvitor.android.sdk.wallet.fragment.RecordFragment;
import com.lanvitor.android.sdk.wallet.dialogs.FilterPopup;
import com.lanvitor.android.sdk.wallet.helper.ClickUtils;

public class TransRecordActivity extends BaseActivity2 implements View.OnClickListener {
    private LinearLayout titleLayout;
    private TextView billStateText;
    private View cancelView;
    private TextView filterText;
    private FilterPopup filterPopup;
    private RecordFragment recordFragment;

    public static void start(Context context, String accountCode) {
        Intent starter = new Intent(context, TransRecordActivity.class);
        starter.putExtra("accountCode", accountCode);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(WalletResources.Layout.walletsdk_activity_trans_record);
        initView();
    }

    private void initView() {
        cancelView = findViewById(WalletResources.Id.tv_cancel);
        filterText = (TextView) findViewById(WalletResources.Id.tv_filter);
        titleLayout = (LinearLayout) findViewById(WalletResources.Id.ll_title);
        billStateText = (TextView) findViewById(WalletResources.Id.bill_state_info);

        cancelView.setOnClickListener(this);
        filterText.setOnClickListener(this);

        String accountCode = getIntent().getStringExtra("accountCode");
        // After recreation the fragment manager has already restored the fragment into this
        // container, so finding it here avoids stacking a duplicate.
        recordFragment = (RecordFragment) getSupportFragmentManager().findFragmentById(WalletResources.Id.realtabcontent);
        if (recordFragment == null) {
            recordFragment = new RecordFragment();
            recordFragment.setArguments(RecordFragment.newArguments(accountCode));
            // commitAllowingStateLoss avoids an exception if state was already saved; the fragment is
            // added only when none was restored.
            getSupportFragmentManager().beginTransaction().add(WalletResources.Id.realtabcontent, recordFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastDoubleClick(v)) {
            return;
        }
        int id = v.getId();
        if (id == WalletResources.Id.tv_cancel) {
            finish();
        } else if (id == WalletResources.Id.tv_filter) {
            // A tap while the popup is showing closes it; otherwise it is shown, created first if
            // needed.
            if (filterPopup != null && filterPopup.isShowing()) {
                filterPopup.dismissPopup();
            } else {
                showFilterPopup();
            }
        }
    }

    private void showFilterPopup() {
        // The popup and its listeners are built once and reused, so index 0 is selected only at
        // first creation.
        if (filterPopup == null) {
            filterPopup = new FilterPopup(this);
            filterPopup.setSelectedIndex(0);
            filterPopup.setOptionSelectListener(new FilterPopup.OptionSelectListener() {
                @Override
                public void onOptionSelected(Option option) {
                    String desc = getResources().getString(WalletResources.StringResources.walletsdk_trans_record);
                    // Value "0" keeps the plain title; any other value puts the option label in
                    // front, so a label L gives L followed by the base title.
                    if (!option.getValue().equals("0")) {
                        desc = option.getLabel() + desc;
                    }
                    billStateText.setText(desc);
                    recordFragment.setType(option.getValue());
                }
            });
            filterPopup.setDismissListener(new FilterPopup.DismissListener() {
                @Override
                public void onDismiss() {
                    filterText.setText(getResources().getString(WalletResources.StringResources.filter));
                }
            });
        }
        // The button reads pack_up while the popup is open, and the dismiss listener switches it
        // back to the filter text.
        filterText.setText(getResources().getString(WalletResources.StringResources.pack_up));
        filterPopup.showAsDropDown(titleLayout);
    }
}
