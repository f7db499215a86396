/*
 * Holds one purchasable credit option as two strings, the credit amount and its price text in
 * local currency, filled from the credit-list response.
 */
package com.talvovio.row.calls.stripePurchasePack;

public class CreditItem {
    private String strCredits;
    private String strLocalCurrency;

    public String getCredits() {
        return strCredits;
    }

    public void setCredits(String strCredits) {
        this.strCredits = strCredits;
    }

    public String getLocalCurrency() {
        return strLocalCurrency;
    }

    public void setLocalCurrency(String strLocalCurrency) {
        this.strLocalCurrency = strLocalCurrency;
    }
}
