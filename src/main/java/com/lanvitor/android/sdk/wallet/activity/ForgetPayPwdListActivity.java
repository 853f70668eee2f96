/*
 * Lets a user who forgot the pay password choose a bank card to verify with, or add a new one.
 * Each onResume reloads the card list into the list shared with BankCardAdapter, and it also
 * requests audit info to set isAuth. Tapping a card opens ForgetPayPwdDetailActivity in "rebind"
 * mode. Tapping the footer opens AddBankCardActivity when isAuth is true, otherwise
 * BindBankcardAuthActivity. Both paths first record their choice under the "KEY_FORGET_PWD"
 * preference.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.adapter.BankCardAdapter;
import com.lanvitor.android.sdk.wallet.api.AbstractRestClient;
import com.lanvitor.android.sdk.wallet.api.ApiResponse;
import com.lanvitor.android.sdk.wallet.api.WalletClient;
import com.lanvitor.android.sdk.wallet.api.model.BankCard;
import com.lanvitor.android.sdk.wallet.api.model.ListResult;
import com.lanvitor.android.sdk.wallet.api.model.PaymentInfo;
import com.lanvitor.android.sdk.wallet.network.ApiClient;
import com.lanvitor.android.sdk.wallet.network.response_data.AuditInfo;
import com.lanvitor.android.sdk.wallet.helper.PreferenceUtils;
import com.lanvitor.android.sdk.wallet.helper.ClickUtils;
import com.lanvitor.android.sdk.wallet.helper.ErrorHandler;
import com.lanvitor.widgets.niuxlistview.NiuXListView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.bean.StdResponse;

/**
 * 忘记支付密码
 */
public class ForgetPayPwdListActivity extends BaseActivity2 implements View.OnClickListener, NiuXListView.NiuXListViewListener {

    private BankCardAdapter bankCardAdapter;
    private NiuXListView bankCardListView;
    /**
     * The adapter receives this same list instance, so loadBankCards refills it in place and then
     * calls notifyDataSetChanged.
     */
    private final List<BankCard> bankCards = new ArrayList<>();
    private final String TAG = "ForgetPayPwdList";
    private View addCardFooter;
    private View headerView;
    private TextView headerText;
    /**
     * Stays false until an audit response with data arrives, so a footer tap before that opens
     * BindBankcardAuthActivity.
     */
    boolean isAuth=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(WalletResources.Layout.walletsdk_activity_forget_pwd_list);
        PaymentInfo.getInstance().putIntoFlow(this);
        initView();

    }

    private void initView() {
        bankCardListView = (NiuXListView) findViewById(WalletResources.Id.xlv_back_card_list);
        headerView = LayoutInflater.from(this).inflate(
                WalletResources.Layout.walletsdk_headview_forget_paypwd_list, null);
        headerText = (TextView) headerView.findViewById(WalletResources.Id.tv_headview);
        bankCardListView.addHeaderView(headerView);
        addCardFooter = LayoutInflater.from(this).inflate(
                WalletResources.Layout.walletsdk_footview_forget_paypwd_list, null);
        addCardFooter.findViewById(WalletResources.Id.rl_add_card).setOnClickListener(this);
        bankCardListView.addFooterView(addCardFooter);
        // The footer stays invisible until the first card load decides whether adding a card is
        // offered.
        addCardFooter.setVisibility(View.INVISIBLE);
        bankCardAdapter = new BankCardAdapter(this, bankCards);
        bankCardListView.setAdapter(bankCardAdapter);
        bankCardListView.setNiuXListViewListener(this);
        // Paging is off, which leaves onLoadMore empty; only pull-to-refresh reloads, through
        // onRefresh.
        bankCardListView.setPullLoadEnable(false);
        bankCardListView.setShowRefreshTime(false);
        bankCardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int headerCount = bankCardListView.getHeaderViewsCount();
                // List positions count header rows first. With one header, position 1 maps to card
                // 0, and positions on the header or footer fall outside the range and are ignored.
                int itemPos = position - headerCount;
                if (itemPos < 0 || itemPos >= bankCards.size()) {
                    return;
                }
                BankCard bankCard = bankCards.get(itemPos);
                openVerify(bankCard);
            }
        });
        findViewById(WalletResources.Id.tv_cancel).setOnClickListener(this);
    }

    private void loadAuthInfo(){
        ApiClient.getApi().getAuditInfo().enqueue(new Callback<StdResponse<AuditInfo>>() {
            @Override
            public void onResponse(Call<StdResponse<AuditInfo>> call, Response<StdResponse<AuditInfo>> response) {
                // Leaves isAuth as it was when the body or its data is missing.
                StdResponse<AuditInfo> body = response.body();
                if (body != null && body.getData() != null) {
                    // A failed call (see onFailure) also leaves isAuth unchanged.
                    isAuth=body.getData().isAuthenticated();
                }
            }

            @Override
            public void onFailure(Call<StdResponse<AuditInfo>> call, Throwable t) {
            }
        });
    }

    private void openVerify(BankCard bankCard) {
        // Records that the flow came through an existing card. openAddPage overwrites the same key
        // with "FORGET_PWD_ADD_CARD".
        PreferenceUtils.setCacheParam(this, "KEY_FORGET_PWD", "FORGET_PWD_CLICK_CARD");
        Intent intent = new Intent(this, ForgetPayPwdDetailActivity.class);
        intent.putExtra("verify_type","rebind");
        intent.putExtra("BANK_CARD", bankCard);
        startActivity(intent);
    }

    private void loadBankCards() {
        WalletClient.getInstance().listBankCards(this, "W", new AbstractRestClient.ResponseCallback() {
            @Override
            public void onFailure(ApiResponse response, Throwable t) {
                Log.e(TAG, "requestBankcardlist fail");
                bankCardListView.stopRefresh();
                ErrorHandler.showApiErrorRes(response, t, WalletResources.StringResources.load_failed);
            }

            @Override
            public void onSuccess(ApiResponse response) {
                Log.e(TAG, "requestBankcardlist success");
                bankCardListView.stopRefresh();
                // The model is cast unchecked to a list of BankCard.
                ListResult<BankCard> listResult = (ListResult<BankCard>) response.getModel();
                Log.e(TAG, "listResult is " + listResult.toString());
                // The list is cleared first, so a null list from the server leaves it empty rather
                // than keeping stale cards.
                bankCards.clear();
                if (listResult.getList() != null) {
                    bankCards.addAll(listResult.getList());
                }
                if (listResult.getList() != null && listResult.getList().size() >= 1) {
                    // Exactly one card asks the user to rebind or add, with the add footer shown.
                    // Two or more cards ask only for a rebind, with the footer hidden and removed.
                    // No cards only shows the footer, leaving the header text as it was.
                    if (listResult.getList().size() < 2) {
                        headerText.setText("请通过重新绑定银行卡或添加银行卡以找回支付密码");
                        addCardFooter.setVisibility(View.VISIBLE);
                    } else {
                        if (bankCardListView.getXHeaderView() == null) {
                            bankCardListView.addHeaderView(headerView);
                        }
                        headerText.setText("请通过重新绑定银行卡以找回支付密码");
                        addCardFooter.setVisibility(View.GONE);
                        bankCardListView.removeFooterView(addCardFooter);
                    }
                } else {
                    addCardFooter.setVisibility(View.VISIBLE);
                }

                bankCardAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the cards and auth state after returning from the
        // add or rebind pages.
        loadBankCards();
        loadAuthInfo();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (ClickUtils.isFastDoubleClick(v)) {
            return;
        }

        if (viewId == WalletResources.Id.tv_cancel) {
            ClickUtils.finishWithAnim(this, WalletResources.AnimResources.slide_right_out);
        } else if (viewId == WalletResources.Id.rl_add_card) {
            if(isAuth){
                openAddPage(AddBankCardActivity.class);
            }else{
                openAddPage(BindBankcardAuthActivity.class);
            }
        }
    }
    private void openAddPage(Class<?> activityClass){
        PreferenceUtils.setCacheParam(this, "KEY_FORGET_PWD", "FORGET_PWD_ADD_CARD");
        Intent intent = new Intent(this, activityClass);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        loadBankCards();
    }

    @Override
    public void onLoadMore() {

    }

}
