/*
 * Shows the home menu of business entries. Each button opens its business screen with a fresh
 * transaction info object. Buttons whose menu codes appear in the merchant configuration are set
 * visible, while the others keep the visibility given by the layout. forwardActivity reuses the
 * intent this activity was started with, so extras passed in travel on to the chosen screen.
 * Cancelling finishes the page and clears AppConfig.
 */
package com.fenvetix.cashier.ui.phone.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvetix.cashier.trans.BaseTransInfo;
import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.phone.balance.QueryBalanaceInfo;
import com.fenvetix.cashier.ui.phone.balance.QueryBalanceActivity;
import com.fenvetix.cashier.ui.phone.collection.CollectionTransInfo;
import com.fenvetix.cashier.ui.phone.creditcardpayment.CreditCardPaymentInfo;
import com.fenvetix.cashier.ui.phone.creditcardpayment.CreditCardPaymentMainActivity;
import com.fenvetix.cashier.ui.phone.mobilecharge.FenvetixRechargeOrderInputActivity;
import com.fenvetix.cashier.ui.phone.mobilecharge.MobileRechargeInfo;
import com.fenvetix.cashier.ui.phone.recordsquery.RecordsQuerySelectionActivity;
import com.fenvetix.cashier.ui.phone.remittance.RemittanceOrderInputActivity;
import com.fenvetix.cashier.ui.phone.remittance.RemittanceTransInfo;
import com.fenvetix.cashier.ui.phone.revocation.RevocationConfirmActivity;
import com.fenvetix.cashier.ui.phone.revocation.RevocationInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 主页面
 */
public class BusinessEntranceActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("fenvetix_activity_business_entrance"));
        initUI();
    }

    /**
     * 业务分流
     * @param forwardedActivity 需要打开的业务activity
     * @param transactionInfo 本次交易的交易信息
     */
    protected void forwardActivity(Class forwardedActivity, BaseTransInfo transactionInfo) {
        // Reusing getIntent instead of building a new Intent carries every extra this activity
        // received into the target. setClass retargets that same object, so the changes also stay
        // on this activity's own intent.
        Intent intent = getIntent();
        intent.setClass(BusinessEntranceActivity.this, forwardedActivity);
        // A null transaction skips the trans_info extra, as the records query button does, since
        // that screen takes no transaction object.
        if (transactionInfo != null)
            intent.putExtra("trans_info", transactionInfo);
        startActivity(intent);
    }

    /**
     * 初始化UI
     */
    @Override
    protected void initUI() {
        super.initUI();
        navigationBar.setTitle("示例收款宝");
        // Each listener builds a new info object per click, so no transaction state is shared
        // between visits; view ids are resolved by name through getId.
        findViewById(getId("to_collection")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardActivity(FenvetixAmoutInputActivity.class, new CollectionTransInfo());
            }
        });

        findViewById(getId("to_revocation")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        forwardActivity(RevocationConfirmActivity.class, new RevocationInfo());
                    }
                }
        );

        findViewById(getId("to_credit_card_payment")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        forwardActivity(CreditCardPaymentMainActivity.class, new CreditCardPaymentInfo());
                    }
                }
        );

        findViewById(getId("to_remittance")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        forwardActivity(RemittanceOrderInputActivity.class, new RemittanceTransInfo());
                    }
                }
        );

        findViewById(getId("to_phone_recharge")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        forwardActivity(FenvetixRechargeOrderInputActivity.class, new MobileRechargeInfo());
                    }
                }
        );

        findViewById(getId("to_balance_query")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        forwardActivity(QueryBalanceActivity.class, new QueryBalanaceInfo());
                    }
                }
        );

        findViewById(getId("to_record_query")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        forwardActivity(RecordsQuerySelectionActivity.class, null);
                    }
                }
        );

        //为功能添加显示开始
        Map<String, String> functionCodes = new HashMap<String, String>();
        // Maps server menu codes to the view-id names of the buttons wired above; a code with no
        // entry here cannot make any button visible.
        functionCodes.put("P00001", "to_collection");

        functionCodes.put("P00003", "to_revocation");

        functionCodes.put("C00001", "to_balance_query");

        functionCodes.put("C00002", "to_phone_recharge");

        functionCodes.put("C00003", "to_remittance");

        functionCodes.put("C00004", "to_credit_card_payment");

        functionCodes.put("Q00001", "to_record_query");

        // getMenuCodes is expected to return a non-null array here, since the loop iterates it
        // directly; a duplicate code just sets the same view visible again.
        String[] funCodeArray = AppConfig.merchantInfo.getMenuCodes();
        for (String funCode : funCodeArray)
        {
            // Unknown codes are skipped, so getId is only asked for names in the map; for example
            // "P00001" resolves to to_collection and that button becomes VISIBLE.
            if(!functionCodes.containsKey(funCode))
                continue;
            findViewById( getId(functionCodes.get(funCode)) ).setVisibility(View.VISIBLE);
        }
        //为功能添加显示结束
    }

    @Override
    protected void cancelClick() {
        // Cancelling leaves the menu and clears the shared AppConfig state, which initUI read the
        // merchant menu codes from.
        finish();
        AppConfig.clear();
    }
}
