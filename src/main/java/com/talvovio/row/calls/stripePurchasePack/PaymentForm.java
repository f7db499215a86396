/*
 * Read-only contract for a card payment form's card and billing fields; expiry month and year are
 * boxed Integers and, like country, lack @NonNull, unlike the other strings.
 */
package com.talvovio.row.calls.stripePurchasePack;

import android.support.annotation.NonNull;

public interface PaymentForm {

    @NonNull
    String getCardNumber();

    Integer getExpMonth();

    Integer getExpYear();

    @NonNull
    String getCvc();

    @NonNull
    String getName();

    @NonNull
    String getEmail();

    @NonNull
    String getAddress();

    @NonNull
    String getCity();

    @NonNull
    String getZipCode();

    String getCountry();

}
