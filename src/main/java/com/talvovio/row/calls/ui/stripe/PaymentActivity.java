package com.talvovio.row.calls.ui.stripe;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talvovio.row.calls.R;
import com.talvovio.row.calls.fragments.PaymentFormFragment;
import com.talvovio.row.calls.stripePurchasePack.CardPaymentProcessMethod;
import com.talvovio.row.calls.stripePurchasePack.PaymentForm;
import com.talvovio.row.calls.tinkerSupport.CustomPreferences;
import com.talvovio.row.calls.utils.CustomDisplay;

import billing.CardTokens;

/**
 * Pays for a credit pack with a new card: the pack, the card form and a pay key. The card becomes a
 * token with the billing service, and the payment goes to the API server.
 */
public class PaymentActivity extends FragmentActivity {
    private PaymentFormFragment form;
    private String credits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        credits = getIntent().getStringExtra("Credits");
        String localPrice = getIntent().getStringExtra("LocalPrice");
        ((TextView) findViewById(R.id.text_credits)).setText(credits + " credits");
        ((TextView) findViewById(R.id.text_price)).setText(localPrice);
        form = new PaymentFormFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.payment_form_holder, form).commitNow();
        final CheckBox saveCard = (CheckBox) findViewById(R.id.checkbox_save_card);

        findViewById(R.id.layout_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay(form, saveCard.isChecked());
            }
        });
        findViewById(R.id.LayImgBackArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void pay(PaymentForm card, boolean saveCard) {
        if (card.getCardNumber().isEmpty()) {
            PaymentFormFragment.cardNumber.setError("Enter the card number");
            return;
        }
        String token;
        try {
            token = CardTokens.createToken(card.getCardNumber(), card.getExpMonth(), card.getExpYear(), card.getCvc());
        } catch (CardTokens.CardException e) {
            new CustomDisplay(this, getString(R.string.failed), e.getMessage()).ErrorPopUp();
            return;
        }
        CustomPreferences preferences = new CustomPreferences(this);
        new CardPaymentProcessMethod(this, preferences, preferences.getAccountNumber(), credits, preferences.getUserName(),
                token, String.valueOf(saveCard), preferences.getCountryCode(), card.getEmail()).CardPaymentProcess();
    }
}
