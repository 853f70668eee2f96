/*
 * Lets the user set a delegate price for one auction. The field is prefilled from the
 * "delegatePrice" extra, and the submit button checks the auction id and the price, converts the
 * price and sends it with placeBid. A successful call shows a toast and closes the screen. Any
 * error only shows a toast and leaves the input in place for another try.
 */
package com.lanvitor.android.sdk.auction.ui.car;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lanvitor.android.sdk.auction.AuctionResources;
import com.lanvitor.android.sdk.auction.api2.AuctionApi;
import com.lanvitor.android.sdk.auction.helper.subscriber.SimpleCallback;
import com.lanvitor.android.sdk.auction.segment.TopBarView;
import com.lanvitor.android.sdk.auction.util.StringUtil;
import com.lanvitor.android.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置委托价 (extras "aucId", "delegatePrice", 万元): 提交后系统按委托价代为出价
 */
public class SetDelegateActivity extends FragmentActivity {
    private final AuctionApi auctionApi = new AuctionApi();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AuctionResources.Layout.auction_activity_set_delegate);
        TopBarView topBar = (TopBarView) findViewById(AuctionResources.Id.top_bar);
        topBar.setTitleText("委托出价");
        topBar.setLeftRunnable(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
        final EditText priceView = (EditText) findViewById(AuctionResources.Id.et_price);
        priceView.setText(getIntent().getStringExtra("delegatePrice"));
        findViewById(AuctionResources.Id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(priceView.getText().toString());
            }
        });
    }

    private void submit(String price) {
        int auctionId;
        try {
            // The id arrives as a string extra and is parsed on every submit. A missing extra
            // gives null, which parseInt rejects with NumberFormatException, so the user sees the
            // not-found toast.
            auctionId = Integer.parseInt(getIntent().getStringExtra("aucId"));
        } catch (NumberFormatException e) {
            ToastUtils.show("拍卖不存在");
            return;
        }
        if (TextUtils.isEmpty(price)) {
            ToastUtils.show("请输入委托价");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // The field is entered in units of 10,000 while robot_price is sent unscaled, so entering
        // 12.5 sends 125000.
        params.put("robot_price", StringUtil.doubleToPlainString(10000 * StringUtil.toDouble(price, 0, 0)));
        auctionApi.placeBid(auctionId, params, new SimpleCallback<Void>(this) {
            @Override
            public void onNext(Void aVoid) {
            }

            // Success is handled on completion rather than in onNext, because the call carries no
            // payload.
            @Override
            public void onCompleted() {
                ToastUtils.show("委托成功");
                finish();
            }

            @Override
            public void onError(String msg, @Nullable Throwable error) {
                ToastUtils.show(msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests made through auctionApi are released when the screen closes.
        auctionApi.unsubscribeAll();
    }
}
