/*
 * Card details carried as a Parcelable, so they can be passed between Android components in an
 * Intent or Bundle. writeToParcel and CREATOR must agree on field order.
 */
package com.fenvetix.cashier.datadefine;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CreditCard implements Parcelable {

    public String cardNo;
    public String holderName;
    public String bankName;
    public String expiry;
    /**
     * Starts as an empty string rather than null, unlike the other fields.
     */
    public String cvv = "";

    public static CreditCard fromJson(JSONObject jsonObject) {
        try {
            return new CreditCard();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as cardNo, holderName, bankName, cvv, expiry; createFromParcel reads in that
        // same order, so changing one side alone mixes up the fields.
        dest.writeString(cardNo);
        dest.writeString(holderName);
        dest.writeString(bankName);
        dest.writeString(cvv);
        dest.writeString(expiry);
    }

    /**
     * The Parcelable framework looks up this static CREATOR to rebuild single cards and arrays of
     * them.
     */
    public static Parcelable.Creator<CreditCard> CREATOR = new Parcelable.Creator<CreditCard>() {

        @Override
        public CreditCard[] newArray(int size) {
            return new CreditCard[size];
        }

        @Override
        public CreditCard createFromParcel(Parcel source) {
            CreditCard cc = new CreditCard();
            cc.cardNo = source.readString();
            cc.holderName = source.readString();
            cc.bankName = source.readString();
            cc.cvv = source.readString();
            cc.expiry = source.readString();
            return cc;
        }
    };

}
