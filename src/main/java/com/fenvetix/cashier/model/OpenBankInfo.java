/*
 * Plain serializable holder, so a bank can travel as an Intent extra, as the bank list page does.
 */
package com.fenvetix.cashier.model;

import java.io.Serializable;

/**
 * 开户行与账户
 */
public class OpenBankInfo implements Serializable {
    public String bankName;
    public String bankCode;
    public String bankIcon;
    public String cardNumber;
    public String payeeName;
}
