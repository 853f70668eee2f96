/*
 * Lists the user's bank cards in a pull-to-refresh list and fetches them again on every resume.
 * onRefresh splits the fetched cards into business-account and personal cards. The first business
 * card, if any, goes into a header that exists only when the launching intent flags the user as
 * enterprise. The personal cards replace the contents of the shared bankCards list that the
 * adapter reads. Tapping a row or the header card opens the detail screen, and the footer's add
 * button asks for the pay password before opening the add-card screen.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.adapter.BankCardAdapter;
import com.lanvitor.android.sdk.wallet.api.AbstractRestClient;
import com.lanvitor.android.sdk.wallet.api.ApiResponse;
import com.lanvitor.android.sdk.wallet.api.WalletClient;
import com.lanvitor.android.sdk.wallet.api.model.BankCard;
import com.lanvitor.android.sdk.wallet.api.model.ListResult;
import com.lanvitor.android.sdk.wallet.helper.ClickUtils;
import com.lanvitor.android.sdk.wallet.helper.ErrorHandler;
import com.lanvitor.android.sdk.wallet.helper.PayPasswordDialogs;
import com.lanvitor.android.sdk.wallet.helper.PayUtils;
import com.lanvitor.android.sdk.wallet.widgets.BusinessAccountCard;
import com.lanvitor.widgets.niuxlistview.NiuXListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定银行卡Activity
 * <p> 这里列出了所有与用户绑定的银行卡
 */
public class MyBankCardListActivity extends BaseActivity2 implements View.OnClickListener, NiuXListView.NiuXListViewListener {

    View rootView;
    private NiuXListView listView;
    private BankCardAdapter bankCardAdapter;
    /**
     * Passed to the adapter once in initView and never reassigned; refreshes clear and refill it
     * in place, then call notifyDataSetChanged.
     */
    private final List<BankCard> bankCards = new ArrayList<>();
    /**
     * Read once from the IS_ENTERPRISE_USER extra, defaulting to false; it decides whether the
     * header is created and updated at all.
     */
    private boolean isEnterpriseUser;
    /**
     * Stays null for non-enterprise users, which is why updateBusinessAccountHeader checks it
     * before touching header views.
     */
    private View mHeaderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(WalletResources.Layout.walletsdk_activity_my_bank_card_list);
        // Must be read before initView, because addBusinessAccountHeader consults it while the
        // list is being built.
        isEnterpriseUser = getIntent().getBooleanExtra("IS_ENTERPRISE_USER", false);
        initView();
    }

    /**
     * Called from initView before the adapter is attached, so the header sits above the card rows.
     */
    private void addBusinessAccountHeader() {
        if (isEnterpriseUser) {
            mHeaderView = LayoutInflater.from(this).inflate(WalletResources.Layout.walletsdk_view_business_account_card_header,
                    null);
            listView.addHeaderView(mHeaderView);
        }
    }

    /**
     * Switches the header between two states. A null card hides the card view and shows an add
     * button that opens a route built by PayUtils.buildRnUrl. A non-null card shows that card, and
     * tapping it opens the detail screen. Each refresh installs fresh click listeners that replace
     * the previous ones.
     */
    private void updateBusinessAccountHeader(@Nullable final BankCard bankCard) {
        if (isEnterpriseUser && mHeaderView != null) {
            View addCardButton = mHeaderView.findViewById(WalletResources.Id.add_new_business_account_card);
            BusinessAccountCard businessAccountCard =
                    (BusinessAccountCard) mHeaderView.findViewById(WalletResources.Id.business_account_card_container);
            if (bankCard == null) {
                businessAccountCard.setVisibility(View.GONE);
                addCardButton.setVisibility(View.VISIBLE);
                final String start = PayUtils.buildRnUrl("dfc_wallet_rn", "/BusinessAccount/Modify");

                addCardButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping does nothing when buildRnUrl returned null.
                        if (start != null) {
                            Router.open(view.getContext(), start);
                        }
                    }
                });
            } else {
                businessAccountCard.setVisibility(View.VISIBLE);
                addCardButton.setVisibility(View.GONE);
                businessAccountCard.setBankCard(bankCard);
                businessAccountCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openBankCardDetail(bankCard);
                    }
                });
            }
        }
    }

    private void initView() {
        rootView = findViewById(WalletResources.Id.root);
        findViewById(WalletResources.Id.iv_cancel).setOnClickListener(this);

        listView = (NiuXListView) findViewById(android.R.id.list);
        addBusinessAccountHeader();
        View footerView = LayoutInflater.from(this)
                .inflate(WalletResources.Layout.walletsdk_view_my_bank_card_add_card_footer, null);
        footerView.findViewById(WalletResources.Id.ll_add_card).setOnClickListener(this);
        listView.addFooterView(footerView);
        bankCardAdapter = new BankCardAdapter(this, bankCards);
        listView.setAdapter(bankCardAdapter);
        listView.setNiuXListViewListener(this);
        // Loading more is turned off, which is why onLoadMore has an empty body.
        listView.setPullLoadEnable(false);
        listView.setShowRefreshTime(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Adapter positions count header rows, so the header count is subtracted. With one
                // enterprise header, a tap at position 1 becomes index 0. The footer row maps to
                // bankCards.size(), fails the bound check and is ignored here, since it has its
                // own click handler.
                position -= listView.getHeaderViewsCount();
                if (position >= 0 && position < bankCards.size()) {
                    BankCard bankCard = bankCards.get(position);
                    openBankCardDetail(bankCard);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils reports as fast double clicks are dropped.
        if (!ClickUtils.isFastDoubleClick(v)) {
            int id = v.getId();
            if (id == WalletResources.Id.iv_cancel) {
                ClickUtils.finishWithAnim(this, WalletResources.AnimResources.slide_right_out);
            } else if (id == WalletResources.Id.ll_add_card) {
                openAddBankCard();
            }
        }
    }

    protected void openAddBankCard() {
        // The entered password is not used here; it only gates opening the add-card screen.
        PayPasswordDialogs.showInputPayPasswordDialog(findViewById(WalletResources.Id.root), new PayPasswordDialogs.PasswordCallback() {
            @Override
            public void onPasswordEntered(String password) {
                MyBankCardListActivity.this.startActivity(new Intent(MyBankCardListActivity.this,
                        AddBankCardActivity.class));
            }
        });
    }

    protected void openBankCardDetail(BankCard bankCard) {
        Intent intent = new Intent(this, MyBankCardDetailActivity.class);
        intent.putExtra("BANK_CARD", bankCard);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume lets cards added or removed on other screens show up when the
        // user returns.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        WalletClient.getInstance().listBankCards(this, "N", new AbstractRestClient.ResponseCallback() {

            @Override
            public void onFailure(ApiResponse apiResponse, Throwable throwable) {
                listView.stopRefresh();
                ErrorHandler.showApiErrorRes(apiResponse, throwable, WalletResources.StringResources.load_failed);
            }

            @Override
            public void onSuccess(ApiResponse response) {
                listView.stopRefresh();
                ListResult<BankCard> listResult = (ListResult<BankCard>) response.getModel();
                // The list is only cleared on success, so a failed refresh leaves the previous
                // cards on screen.
                bankCards.clear();
                List<BankCard> bankCardList = listResult.getList();
                List<BankCard> businessAccountBankCards = new ArrayList<BankCard>();
                List<BankCard> personalBankCards = new ArrayList<BankCard>();
                for (BankCard bankCard : bankCardList) {
                    if (bankCard.isBussinessAccountCard()) {
                        businessAccountBankCards.add(bankCard);
                    } else {
                        personalBankCards.add(bankCard);
                    }
                }

                // Only the first business card reaches the header and any others are not shown.
                // For example, [business A, personal P, business B] yields header A and rows [P].
                BankCard businessAccountCard = businessAccountBankCards.isEmpty() ? null : businessAccountBankCards.get(0);
                updateBusinessAccountHeader(businessAccountCard);

                bankCards.addAll(personalBankCards);
                bankCardAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ClickUtils.finishWithAnim(this, WalletResources.AnimResources.slide_right_out);
    }
}
