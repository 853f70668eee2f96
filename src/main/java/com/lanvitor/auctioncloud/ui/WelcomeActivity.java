/*
 * Splash screen that waits two seconds, then routes the user to the main screen or the login
 * screen, depending on the login state and on whether the user profile can be fetched. Intents
 * carrying a deep link are also handled, both on create and on a new intent: a logged-in user with
 * network and a link of an accepted scheme gets the main screen plus the link's route. Navigation
 * waits for connectivity by polling once a second. onDestroy drops pending callbacks and network
 * subscriptions, so no navigation fires after the activity is gone.
 */
package com.lanvitor.auctioncloud.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.lanvitor.android.sdk.auction.helper.faye.FayeService;
import com.lanvitor.android.sdk.auction.helper.subscriber.SimpleCallback;
import com.lanvitor.android.sdk.auction.util.NetUtil;
import com.lanvitor.android.utils.ToastUtils;
import com.lanvitor.auctioncloud.CloudApplication;
import com.lanvitor.auctioncloud.api2.AccountApi;
import com.lanvitor.auctioncloud.util.Logger;
import com.lanvitor.auctioncloud.util.UriRouter;
import com.lanvitor.auctioncloud.data.vo.UserInfoVO;
import com.lanvitor.auctioncloud.ui.user.LoginActivity;
import com.lanvitor.cloud.yuntongpai.R;

public class WelcomeActivity extends BaseCloudActivity {

  /**
   * The resume delay and the network poll share this handler, so onDestroy can cancel both with
   * one call.
   */
  private final Handler handler = new Handler();
  private AccountApi repository = new AccountApi();

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_welcome);

    FayeService.startFayeService(this);
    handleIntent(getIntent());
    if (JPushInterface.isPushStopped(this)) {
      JPushInterface.resumePush(this);
    }
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    handleIntent(intent);
  }

  private void handleIntent(Intent intent) {
    if (CloudApplication.isLoggedIn()) {
      Logger.d("" + intent.getDataString());
      // Accepts either the scheme stored in the CHENIU_APPKEY string resource or the literal
      // "cheniu"; empty data and other schemes are ignored here and left to the delayed
      // navigation.
      if (!TextUtils.isEmpty(intent.getDataString()) && NetUtil.checkNet(this) && (
          getString(R.string.CHENIU_APPKEY).equals(intent.getData().getScheme()) || "cheniu".equals(intent.getData()
              .getScheme()))) {
        startMainActivity(this);
        // The main screen is started first so that it sits beneath whatever UriRouter opens; only
        // if routing reports success does this activity finish, and otherwise the onResume delay
        // still runs.
        if (UriRouter.process(this, intent.getDataString())) {
          finish();
        }
      }
    }
  }

  @Override protected void onResume() {
    super.onResume();
    // Posted on each resume and removed only at destroy, so resuming twice before the delay ends queues two
    // navigations.
    handler.postDelayed(new Runnable() {
      @Override public void run() {
        checkNetAndNavigate();
      }
    }, 2000L);
  }

  private void checkNetAndNavigate() {
    if (!NetUtil.checkNet(this)) {
      ToastUtils.show(R.string.no_network);
      // The same runnable reposts itself every second until the network is back; it then reruns
      // the full check, so the login state is read fresh.
      handler.postDelayed(new Runnable() {
        @Override public void run() {
          if (NetUtil.checkNet(CloudApplication.getInstance())) {
            checkNetAndNavigate();
          } else {
            handler.postDelayed(this, 1000L);
          }
        }
      }, 1000L);
      return;
    }

    if (CloudApplication.isLoggedIn()) {
      // A logged-in flag alone is not enough: the profile fetch must succeed, and any error sends
      // the user to login instead.
      repository.fetchUserInfo(new SimpleCallback<UserInfoVO>(this) {
        @Override public void onNext(UserInfoVO userInfo) {
          startMainActivity(WelcomeActivity.this);
          finish();
        }

        @Override public void onError(String error, @Nullable Throwable throwable) {
          startLoginActivity(WelcomeActivity.this);
          finish();
        }
      });
    } else {
      startLoginActivity(this);
      finish();
    }
  }

  public static void startMainActivity(Context context) {
    context.startActivity(new Intent(context, MainActivity.class));
  }

  public static void startLoginActivity(Context context) {
    context.startActivity(new Intent(context, LoginActivity.class));
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    repository.unsubscribeAll();
    handler.removeCallbacksAndMessages(null);
  }
}
