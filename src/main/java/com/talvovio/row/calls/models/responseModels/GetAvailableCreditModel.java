/*
 * Mutable holder for one credit product offer: the credit amount, a price split into whole and
 * cent integers, a product id, and text fields for currency, formatted credit, description,
 * processing fee, total and type. Setters only store and getters only return, with no checks or
 * links between fields, so unset ints read 0 and unset strings read null.
 */
package com.talvovio.row.calls.models.responseModels;

public class GetAvailableCreditModel {
    private int credit;
    /**
     * Whole units of the price; the cents live separately in credit_price_cent, and nothing here
     * combines the two.
     */
    private int credit_price;
    private int credit_price_cent;
    private String credit_with_currency;
    private String currency;
    private String description;
    /**
     * Fee and total are text, unlike the int price fields, so a caller has to parse them before
     * doing any arithmetic.
     */
    private String processingfee;
    private int product_id;
    private String total;
    private String type;

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public void setCredit_price(int credit_price) {
        this.credit_price = credit_price;
    }

    public void setCredit_price_cent(int credit_price_cent) {
        this.credit_price_cent = credit_price_cent;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCredit_with_currency(String credit_with_currency) {
        this.credit_with_currency = credit_with_currency;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setProcessingfee(String processingfee) {
        this.processingfee = processingfee;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public int getProduct_id() {
        return product_id;
    }

    public int getCredit() {
        return credit;
    }

    public int getCredit_price() {
        return credit_price;
    }

    public int getCredit_price_cent() {
        return credit_price_cent;
    }

    public String getType() {
        return type;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCredit_with_currency() {
        return credit_with_currency;
    }

    public String getDescription() {
        return description;
    }

    public String getTotal() {
        return total;
    }

    public String getProcessingfee() {
        return processingfee;
    }
}
