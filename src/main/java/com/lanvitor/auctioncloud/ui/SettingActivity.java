/*
 * Settings screen: ButterKnife binds the version label and routes five row clicks to one handler
 * that opens profile editing, password change, cache clearing, the upgrade check, or logout.
 * Logout sends the server logout and push unregistration, stops the Faye service, deletes the
 * stored login keys, and restarts the app at the login screen.
 */
package com.lanvitor.auctioncloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvitor.android.sdk.auction.helper.faye.FayeService;
import com.lanvitor.android.sdk.auction.helper.subscriber.SimpleCallback;
import com.lanvitor.android.sdk.auction.util.SharedPreferencesUtils;
import com.lanvitor.android.sdk.prome.PromeSdk;
import com.lanvitor.android.utils.ToastUtils;
import com.lanvitor.auctioncloud.api2.AccountApi;
import com.lanvitor.auctioncloud.api2.PushApi;
import com.lanvitor.auctioncloud.ui.user.EditActivity;
import com.lanvitor.auctioncloud.ui.user.LoginActivity;
import com.lanvitor.auctioncloud.ui.user.ModifyPasswordActivity;
import com.lanvitor.auctioncloud.util.CacheCleaner;
import com.lanvitor.cloud.yuntongpai.R;

/**
 * 设置: 当前版本, 个人信息, 修改密码, 清除缓存, 检查更新, 退出登录
 */
public class SettingActivity extends BaseCloudActivity {

    /**
     * Bound in onCreate by ButterKnife.bind, so it is null before that call.
     */
    @BindView(R.id.tv_current_version) TextView tvCurrentVersion;

    private final AccountApi accountApi = new AccountApi();
    private final PushApi pushApi = new PushApi();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        tvCurrentVersion.setText("2.1.0");
    }

    @OnClick({R.id.rl_modify_personal_info, R.id.rl_modify_password, R.id.rl_delete_cache, R.id.rl_check_update, R.id.ll_log_out})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_modify_personal_info:
                // Passes the stored USER_NAME, or an empty string if absent, as the starting
                // value; the extra keys are used exactly as spelled, and renaming them breaks the
                // link with whatever reads them.
                startActivity(new Intent(this, EditActivity.class).putExtra("requst_code", 1)
                        .putExtra("orginal_data", (String) SharedPreferencesUtils.getParam(this, "USER_NAME", "")));
                break;
            case R.id.rl_modify_password:
                startActivity(new Intent(this, ModifyPasswordActivity.class));
                break;
            case R.id.rl_delete_cache:
                CacheCleaner.clearCache(this);
                break;
            case R.id.rl_check_update:
                PromeSdk.checkUpgrade();
                break;
            case R.id.ll_log_out:
                logout();
                break;
        }
    }

    private void logout() {
        // USER_PHONE is read here, before the loop below deletes it, so the order of these steps
        // matters.
        accountApi.logout((String) SharedPreferencesUtils.getParam(this, "USER_PHONE", ""), new SimpleCallback<Void>(this) {
            @Override
            public void onNext(Void aVoid) {
            }

            @Override
            public void onError(String msg, @Nullable Throwable error) {
                super.onError(msg, error);
                ToastUtils.show(msg);
            }
        });
        pushApi.unregisterPush(new SimpleCallback<Void>(this) {
            @Override
            public void onNext(Void aVoid) {
            }
        });
        FayeService.stopFayeService(this);
        // Removes every stored login value, including the USER_PHONE and USER_NAME read above.
        for (String key : new String[]{"USER_TOKEN", "USER_IDENT", "USER_PHONE", "USER_REG_PHONE", "SHOP_ID", "USER_NAME", "HEAD_URL"}) {
            SharedPreferencesUtils.delParam(this, key);
        }
        // NEW_TASK plus CLEAR_TASK empties the back stack, so Back from the login screen cannot
        // return to MainActivity or this screen.
        startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
