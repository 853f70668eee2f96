/*
 * Backs a list widget with the caller's BankCard list, one row per card showing bank name, a
 * "尾号"-prefixed tail number and an icon loaded from the card's URL. The list is held by reference
 * and not copied, so changes to it show only after the owner calls notifyDataSetChanged; it must
 * not be null.
 */
package com.lanvitor.android.sdk.wallet.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.api.model.BankCard;
import com.lanvitor.android.sdk.wallet.helper.ImageLoaderHelper;

import java.util.List;

/**
 * 已绑银行卡列表: 银行图标、银行名、尾号
 */
public class BankCardAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<BankCard> bankCards;

    public BankCardAdapter(Activity activity, List<BankCard> bankCards) {
        this.activity = activity;
        this.bankCards = bankCards;
    }

    @Override
    public int getCount() {
        return bankCards.size();
    }

    @Override
    public BankCard getItem(int position) {
        return bankCards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever cards are added or removed before
        // a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; both text fields are rewritten and the icon is
        // handed to ImageLoaderHelper on every call, so the previous card's text never remains.
        View view = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(WalletResources.Layout.walletsdk_item_bank_card, parent, false);
        BankCard card = getItem(position);
        ((TextView) view.findViewById(WalletResources.Id.tv_bank_name)).setText(card.getBankName());
        ((TextView) view.findViewById(WalletResources.Id.tv_card_no)).setText("尾号" + card.getTailNum());
        ImageLoaderHelper.display((ImageView) view.findViewById(WalletResources.Id.iv_bank_ic), card.getIconUrl());
        return view;
    }
}
