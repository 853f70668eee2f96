/*
 * Lets the user pick a bank for a business code. onCreate starts a plain thread that asks the
 * server for the list, turns each JSON entry into an OpenBankInfo and passes the batch to
 * showBanks. showBanks adds the batch to banks and rebuilds the adapter on the main thread. A tap
 * returns the bank at the tapped position as the activity result and closes the page.
 */
package com.fenvetix.cashier.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenvetix.cashier.alarm.api.ApiClient;
import com.fenvetix.cashier.model.OpenBankInfo;
import com.fenvetix.cashier.model.ResponseResult;
import com.fenvetix.cashier.ui.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 选开户行: 列出服务器给这项业务的银行, 选中的以 "openBankInfo" (OpenBankInfo) 返回
 */
public class CommonBankListActivity extends BaseActivity {
    /**
     * Changed only on the main thread, in showBanks. It is read there and in the click listener.
     */
    private final List<OpenBankInfo> banks = new ArrayList<OpenBankInfo>();
    private ListView list;

    /**
     * This static helper takes arguments, so it is an overload of Activity.getIntent, not an
     * override. The getIntent() call in onCreate still returns the intent that launched the page.
     */
    public static Intent getIntent(Context context, String bankName, String businessCode) {
        return new Intent(context, CommonBankListActivity.class).putExtra("bankName", bankName)
                .putExtra("businessCode", businessCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("cashier_activity_bank_list"));
        initUI();
        navigationBar.setTitle("选择银行");
        list = findViewById(getId("cashier_bank_list"));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes banks directly. This holds because the adapter's names are
                // built from banks in the same order.
                setResult(RESULT_OK, new Intent().putExtra("openBankInfo", banks.get(position)));
                finish();
            }
        });
        // Read on the main thread and captured as final, so the worker thread can use it.
        final String businessCode = getIntent().getStringExtra("businessCode");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The call blocks on the network, so it runs off the main thread. Toasts and
                    // list updates go back through runOnUiThread.
                    ResponseResult result = ApiClient.getInstance().bankList(businessCode);
                    if (!result.isSuccess()) {
                        showToast(result.message);
                        return;
                    }
                    // A successful reply must carry a JSON array. Any other data type makes the
                    // cast throw, which ends in the network toast.
                    JSONArray array = (JSONArray) result.data;
                    final List<OpenBankInfo> found = new ArrayList<OpenBankInfo>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        OpenBankInfo bank = new OpenBankInfo();
                        // bankName and bankCode are required: getString throws for a missing key
                        // and the whole list is abandoned. bankIcon may be missing and becomes an
                        // empty string.
                        bank.bankName = item.getString("bankName");
                        bank.bankCode = item.getString("bankCode");
                        bank.bankIcon = item.optString("bankIcon");
                        found.add(bank);
                    }
                    showBanks(found);
                } catch (Exception e) {
                    // exceptionFilter logs the error and may show a lost-login toast; the network
                    // toast follows in every case.
                    exceptionFilter(e);
                    showToast("当前网络不佳");
                }
            }
        }).start();
    }

    private void showBanks(final List<OpenBankInfo> found) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Appends before the names are built, so the new adapter's positions line up with
                // banks.
                banks.addAll(found);
                List<String> names = new ArrayList<String>();
                for (OpenBankInfo bank : banks) {
                    names.add(bank.bankName);
                }
                // A new adapter replaces the old one each time instead of notifying the old one of
                // changes.
                list.setAdapter(new ArrayAdapter<String>(CommonBankListActivity.this,
                        android.R.layout.simple_list_item_1, names));
            }
        });
    }
}
