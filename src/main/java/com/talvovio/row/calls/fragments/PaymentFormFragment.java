/*
 * Card entry screen that implements PaymentForm by reading its EditText fields when asked.
 * onCreateView binds every field to a static reference, so the getters read whichever views were
 * inflated last and work only after the view exists. Text values are trimmed, and the card number
 * also loses all whitespace. The expiry fields become Integers, or null when they are not whole
 * numbers. The country is the name of the CountryCodePicker's selected entry.
 */
package com.talvovio.row.calls.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talvovio.row.calls.R;
import com.talvovio.row.calls.stripePurchasePack.PaymentForm;
import com.talvovio.row.calls.tinkerSupport.CountryCodePicker;

/**
 * The card form. Its fields are also kept in static fields, which CardPaymentProcessMethod reads to
 * store a saved card.
 */
public class PaymentFormFragment extends Fragment implements PaymentForm {
    public static EditText cardNumber;
    public static EditText edtExpMonth;
    public static EditText edtExpYear;
    public static EditText cvc;
    public static EditText cardName;
    public static EditText cardEmail;
    public static EditText cardAddress;
    public static EditText cardCity;
    public static EditText cardZipcode;
    public static CountryCodePicker countryCodePicker;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_form, container, false);
        cardNumber = (EditText) view.findViewById(R.id.edt_card_number);
        edtExpMonth = (EditText) view.findViewById(R.id.edt_exp_month);
        edtExpYear = (EditText) view.findViewById(R.id.edt_exp_year);
        cvc = (EditText) view.findViewById(R.id.edt_cvc);
        cardName = (EditText) view.findViewById(R.id.edt_card_name);
        cardEmail = (EditText) view.findViewById(R.id.edt_card_email);
        cardAddress = (EditText) view.findViewById(R.id.edt_card_address);
        cardCity = (EditText) view.findViewById(R.id.edt_card_city);
        cardZipcode = (EditText) view.findViewById(R.id.edt_card_zipcode);
        countryCodePicker = (CountryCodePicker) view.findViewById(R.id.countryCode);
        return view;
    }

    /**
     * Returns the field's text, trimmed; it may be empty.
     */
    private static String text(EditText field) {
        return field.getText().toString().trim();
    }

    /**
     * Returns null instead of throwing when the text is empty or not an integer, e.g. '' or '1a'.
     * ' 07 ' gives 7 after trimming.
     */
    private static Integer number(EditText field) {
        try {
            return Integer.valueOf(text(field));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @NonNull
    @Override
    public String getCardNumber() { return text(cardNumber).replaceAll("\\s", ""); }

    @Override
    public Integer getExpMonth() { return number(edtExpMonth); }

    @Override
    public Integer getExpYear() { return number(edtExpYear); }

    @NonNull
    @Override
    public String getCvc() { return text(cvc); }

    @NonNull
    @Override
    public String getName() { return text(cardName); }

    @NonNull
    @Override
    public String getEmail() { return text(cardEmail); }

    @NonNull
    @Override
    public String getAddress() { return text(cardAddress); }

    @NonNull
    @Override
    public String getCity() { return text(cardCity); }

    @NonNull
    @Override
    public String getZipCode() { return text(cardZipcode); }

    /**
     * Gives the country name, not its dialling code, taken from the picker's selected row.
     */
    @Override
    public String getCountry() { return countryCodePicker.getSelectedCountryName(); }
}
