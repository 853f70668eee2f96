/*
 * Hosts the home screen: one TowerFragment shows web pages and is pointed at the home or tools URL
 * by the tabs, while the other tabs open native activities. onCreate builds the fragment with the
 * page-link plugin, wires all six tab views to one click handler, and starts shop-info and
 * push-registration requests whose results are not used here; onDestroy unsubscribes both API
 * objects.
 */
package com.lanvitor.auctioncloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.lanvitor.android.sdk.auction.helper.subscriber.SimpleCallback;
import com.lanvitor.android.sdk.auction.ui.mybidcar.MyBidCarActivity;
import com.lanvitor.android.sdk.auction.ui.webview.WebviewActivity;
import com.lanvitor.android.sdk.wallet.activity.WalletActivity;
import com.lanvitor.android.webview.TowerFragment;
import com.lanvitor.auctioncloud.api2.PushApi;
import com.lanvitor.auctioncloud.api2.ShopApi;
import com.lanvitor.auctioncloud.data.config.IntentActions;
import com.lanvitor.auctioncloud.data.config.ServerUrls;
import com.lanvitor.auctioncloud.data.vo.ShopInfoVO;
import com.lanvitor.cloud.yuntongpai.R;
import com.lanvitor.sysmsglib.MsgListActivity;

/**
 * 首页: 首页和工具两个 H5 页, 以及我的竞拍, 消息, 钱包和设置入口; 进入时取店铺信息并注册推送
 */
public class MainActivity extends BaseCloudActivity implements View.OnClickListener {

    /**
     * Kept as fields so onDestroy can unsubscribe the requests that onCreate starts.
     */
    private final ShopApi shopApi = new ShopApi();
    private final PushApi pushApi = new PushApi();
    private TowerFragment towerFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        towerFragment = new TowerFragment().addPlugin(new WebviewActivity.PageLinks(this));
        getSupportFragmentManager().beginTransaction().add(R.id.fl_tower, towerFragment).commit();
        // The same fragment instance serves both web tabs; later tab clicks only change its URL.
        towerFragment.setUrl(ServerUrls.homeUrl);
        // Each id must exist in activity_main, otherwise findViewById returns null and this loop
        // throws.
        for (int id : new int[]{R.id.tv_home, R.id.tv_tools, R.id.tv_my_bids, R.id.tv_messages, R.id.tv_wallet, R.id.tv_setting}) {
            findViewById(id).setOnClickListener(this);
        }

        // The empty onNext discards the result; the callbacks are built with this activity as
        // their context.
        shopApi.fetchShopInfo(new SimpleCallback<ShopInfoVO>(this) {
            @Override
            public void onNext(ShopInfoVO shopInfoVO) {
            }
        });
        pushApi.registerPush(new SimpleCallback<Void>(this) {
            @Override
            public void onNext(Void aVoid) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through with no action.
        switch (v.getId()) {
            case R.id.tv_home:
                towerFragment.setUrl(ServerUrls.homeUrl);
                break;
            case R.id.tv_tools:
                towerFragment.setUrl(ServerUrls.toolsUrl);
                break;
            case R.id.tv_my_bids:
                startActivity(new Intent(this, MyBidCarActivity.class));
                break;
            case R.id.tv_messages:
                startActivity(new Intent(this, MsgListActivity.class).putExtra("key_title", getString(R.string.main_messages)));
                break;
            case R.id.tv_wallet:
                // setClass makes the intent explicit, so the wallet action string only travels as
                // the intent's action for WalletActivity to inspect.
                startActivity(new Intent(IntentActions.walletAction).setClass(this, WalletActivity.class));
                break;
            case R.id.tv_setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        shopApi.unsubscribeAll();
        pushApi.unsubscribeAll();
    }
}
