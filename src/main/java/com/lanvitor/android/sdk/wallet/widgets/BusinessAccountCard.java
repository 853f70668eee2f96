/*
 * Shows a bank card of a business account. The constructor inflates the card layout into this view
 * and keeps its four child views. setBankCard fills them from a BankCard and loads the icon with a
 * default bank placeholder.
 */
package com.lanvitor.android.sdk.wallet.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.api.model.BankCard;
import com.lanvitor.android.sdk.wallet.helper.ImageLoaderHelper;

public class BusinessAccountCard extends RelativeLayout {
    private final TextView bankNameView;
    private final ImageView bankIconView;
    private final TextView companyNameView;
    private final TextView cardNumView;

    public BusinessAccountCard(Context context) {
        this(context, null);
    }

    public BusinessAccountCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BusinessAccountCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, WalletResources.Layout.walletsdk_view_business_account_card, this);
        // The casts assume the layout holds these ids with these view types; a missing id leaves
        // its field null.
        bankNameView = (TextView) findViewById(WalletResources.Id.bank_name);
        companyNameView = (TextView) findViewById(WalletResources.Id.company_name);
        cardNumView = (TextView) findViewById(WalletResources.Id.card_num);
        bankIconView = (ImageView) findViewById(WalletResources.Id.bank_icon);
    }

    public void setBankCard(@NonNull BankCard bankCard) {
        bankNameView.setText(bankCard.getBankName());
        companyNameView.setText(bankCard.getOwnerName());
        ImageLoaderHelper.displayWithPlaceholder(bankIconView, bankCard.getIconUrl(), WalletResources.Drawable.ic_default_bank);
        String cardNo = bankCard.getCardNo();
        // A null number leaves the card number view showing whatever it held before.
        if (cardNo != null) {
            // Everything after the last "*" is kept, so "6222****1234" becomes 尾号1234. A number
            // with no "*" is shown in full, because lastIndexOf returns -1.
            cardNumView.setText("尾号" + cardNo.substring(cardNo.lastIndexOf("*") + 1));
        }
    }
}
