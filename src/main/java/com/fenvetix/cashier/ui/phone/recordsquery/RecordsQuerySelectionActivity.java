/*
 * Lists this merchant's transactions. onCreate sets up the view, then a worker thread fetches the
 * records, turns each JSON record into a two-line text row, and passes the rows to showRecords,
 * which sets the adapter on the UI thread. A failed response or any exception ends in a toast, and
 * the list stays empty.
 */
package com.fenvetix.cashier.ui.phone.recordsquery;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenvetix.cashier.alarm.api.ApiClient;
import com.fenvetix.cashier.model.ResponseResult;
import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.util.CardMasker;
import com.fenvetix.cashier.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易记录: 服务器上本商户的交易, 一行一笔 (时间, 类型, 金额, 卡号, 状态)
 */
public class RecordsQuerySelectionActivity extends BaseActivity {
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("cashier_activity_records_query"));
        initUI();
        navigationBar.setTitle("交易记录");
        // The list is looked up before the thread starts, so showRecords always finds it set.
        list = findViewById(getId("cashier_records_list"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The request runs off the main thread, because Android forbids network calls
                    // on it.
                    ResponseResult result = ApiClient.getInstance().records();
                    if (!result.isSuccess()) {
                        showToast(result.message);
                        return;
                    }
                    JSONArray array = (JSONArray) result.data;
                    List<String> rows = new ArrayList<String>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject record = array.getJSONObject(i);
                        // optString gives "" for a missing key. An amount "12" shows as "12.00",
                        // so a row reads "<time> <type> 12.00", then the masked card and the
                        // status on the second line.
                        rows.add(record.optString("time") + " " + record.optString("type") + " "
                                + StringUtils.formatAmount(record.optString("amount")) + "\n"
                                + CardMasker.maskCardNo(record.optString("cardNo")) + " " + record.optString("status"));
                    }
                    // An empty result still shows one placeholder row instead of a blank list.
                    showRecords(rows.isEmpty() ? java.util.Collections.singletonList("暂无交易记录") : rows);
                } catch (Exception e) {
                    // Network, JSON and cast failures all end here and show the same toast.
                    exceptionFilter(e);
                    showToast("当前网络不佳");
                }
            }
        }).start();
    }

    private void showRecords(final List<String> rows) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                list.setAdapter(new ArrayAdapter<String>(RecordsQuerySelectionActivity.this,
                        android.R.layout.simple_list_item_1, rows));
            }
        });
    }
}
