package com.talvovio.row.calls.ui.checkrate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvovio.row.calls.R;
import com.talvovio.row.calls.tinkerSupport.CountryCodePicker;
import com.talvovio.row.calls.tinkerSupport.CustomPreferences;
import com.talvovio.row.calls.tinkerSupport.HDSupport;

/**
 * The rate checker: a country and a number give the rate per minute and the minutes the balance
 * buys. CheckRatesMethod fills the views below.
 */
public class CheckRates extends Activity {
    public static TextView minutesLeft;
    public static TextView ratePerMinute;
    public static LinearLayout rateValueLayout;
    public static LinearLayout rechargeLayout;
    public static CountryCodePicker countryCodePicker;
    public static TextView countryCodeText;
    public static EditText phoneNumberInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_rates);
        minutesLeft = (TextView) findViewById(R.id.text_minutes_left);
        ratePerMinute = (TextView) findViewById(R.id.text_rate_per_minute);
        rateValueLayout = (LinearLayout) findViewById(R.id.layout_rate_value);
        rechargeLayout = (LinearLayout) findViewById(R.id.layout_check);
        countryCodePicker = (CountryCodePicker) findViewById(R.id.countryCode);
        countryCodeText = (TextView) findViewById(R.id.text_country_code);
        phoneNumberInput = (EditText) findViewById(R.id.edt_phonenumber);
        final CustomPreferences preferences = new CustomPreferences(this);

        rechargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = phoneNumberInput.getText().toString().replaceAll("[^0-9]", "");
                if (number.isEmpty()) {
                    phoneNumberInput.setError("Enter valid number");
                    return;
                }
                String code = countryCodePicker.getSelectedCountryCode();
                countryCodeText.setText("+" + code);
                new CheckRatesMethod(CheckRates.this, HDSupport.https + preferences.getAPIDomain(), code + number,
                        preferences.getAccountNumber(), preferences).CheckRatesNew();
            }
        });
        findViewById(R.id.linear_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
