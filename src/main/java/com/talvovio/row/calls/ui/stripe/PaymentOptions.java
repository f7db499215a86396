/*
 * Offers two ways to buy credits: charging a card already saved, or adding a card through
 * PaymentActivity. onCreate reads the purchase details from the intent: credits, local price,
 * originating page and, for "DIDNumber", a DID number id. It shows the saved-card row when the
 * "CardDetailsSaveInApp" preference is "true". Both click handlers read the card flags from
 * default SharedPreferences when clicked. With a card flagged as saved in both the app and Stripe,
 * the card row confirms and charges it, while add credit offers to delete it. Otherwise add credit
 * forwards the purchase details to PaymentActivity and closes this screen.
 */
package com.talvovio.row.calls.ui.stripe;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvovio.row.calls.R;
import com.talvovio.row.calls.stripePurchasePack.CardPaymentProcessMethod;
import com.talvovio.row.calls.stripePurchasePack.DeleteCardMethod;
import com.talvovio.row.calls.tinkerSupport.CustomPreferences;

public class PaymentOptions extends FragmentActivity {

    LinearLayout addCreditLayout;
    RelativeLayout cardsLayout;
    TextView visaNumberText, headerText;
    CustomPreferences preferences;
    /**
     * These stay null until onCreate finds intent extras. pageName remains null when the activity
     * starts with no extras, a case the add-credit handler checks for.
     */
    @Nullable
    String credits, localPrice, pageName = null;
    LinearLayout backArrowLayout;
    /**
     * Stays "" unless the page is "DIDNumber", and is forwarded only in that case.
     */
    String didNumberId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING, WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING);

        // Colouring the status bar needs API 21 and the system-bar-backgrounds flag, hence the
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(PaymentOptions.this, R.color.colorStatus));
        }

        setContentView(R.layout.activity_payment_option);
        preferences = new CustomPreferences(this);
        addCreditLayout = (LinearLayout) findViewById(R.id.layout_addcredit);
        cardsLayout = (RelativeLayout) findViewById(R.id.layout_cards);
        visaNumberText = (TextView) findViewById(R.id.txt_visanumber);
        backArrowLayout = (LinearLayout) findViewById(R.id.LayImgBackArrow);
        headerText = (TextView) findViewById(R.id.header_text);

        headerText.setText(getResources().getString(R.string.payment_options));

        Bundle extrasBundle = getIntent().getExtras();
        if (extrasBundle != null) {
            credits = extrasBundle.getString("Credits");
            localPrice = extrasBundle.getString("LocalPrice");
            pageName = extrasBundle.getString("PageName");

            // The DID number id is read only for this page name; for any other page didNumberId
            // keeps its empty default.
            if (pageName.equals("DIDNumber")) {
                try {
                    didNumberId = extrasBundle.getString("DIDNumberID");
                } catch (Exception exception) {
                }
            }
        }

        // Only the app-side flag decides whether the row is shown, and a missing key reads as ""
        // and keeps it hidden. The row shows the last four digits, so a saved "4242424242424242"
        // appears as "x-4242".
        if (getFromPreference("CardDetailsSaveInApp").equalsIgnoreCase("true")) {
            cardsLayout.setVisibility(View.VISIBLE);
            String cardNumber = getFromPreference("CardNumber");
            visaNumberText.setText("x-" + cardNumber.substring(cardNumber.length() - 4));
        }

        cardsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The saved card does nothing when reached from PaymentSetUp.
                if (!"PaymentSetUp".equals(pageName)) {
                    // A tap does nothing unless the card is flagged as saved both in the app and
                    // in Stripe. A row made visible by the app flag alone can therefore ignore
                    // taps.
                    if (getFromPreference("CardDetailsSaveInApp").equalsIgnoreCase("true") && getFromPreference("CardDetailsSaveInStripe").equalsIgnoreCase("true")) {
                        final Dialog dialog = new Dialog(PaymentOptions.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.colin_common_dialog);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(PaymentOptions.this, R.color.colorStatus));
                        }

                        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(PaymentOptions.this, R.drawable.dialog_bg));
                        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
                        // Tapping outside does not close this full-screen alert, so the purchase
                        // goes ahead only through OK.
                        dialog.setCanceledOnTouchOutside(false);
                        TextView headingText = (TextView) dialog.findViewById(R.id.txtHeading);
                        TextView textMessage = (TextView) dialog.findViewById(R.id.txtMessage);
                        Button okay = (Button) dialog.findViewById(R.id.btnOk);
                        headingText.setText(PaymentOptions.this.getResources().getString(R.string.alert));

                        // The message is built from the about_purchase text, the credit count,
                        // "credits", the worth text and the local price taken from the intent.
                        textMessage.setText(getResources().getString(R.string.about_purchase) + " " + credits + " credits " + getResources().getString(R.string.worth) + " " + localPrice);
                        okay.setText(PaymentOptions.this.getResources().getString(R.string.ok));
                        okay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(@NonNull View v) {
                                dialog.dismiss();
                                // The dialog is closed first, then the existing card is charged
                                // using the account number, user name and country code stored in
                                // CustomPreferences plus the credits from the intent.
                                CardPaymentProcessMethod cardPaymentProcessMethod = new CardPaymentProcessMethod(PaymentOptions.this, preferences, preferences.getAccountNumber(), credits,
                                        preferences.getUserName(), preferences.getCountryCode());
                                cardPaymentProcessMethod.CardPaymentExistingProcess();
                            }
                        });
                        dialog.show();
                    }
                }
            }
        });

        addCreditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same two flags mean a card already exists, so this dialog offers to delete
                // it instead of adding another. DeleteCardMethod receives the user name, "true"
                // and cardsLayout.
                if (getFromPreference("CardDetailsSaveInApp").equalsIgnoreCase("true") && getFromPreference("CardDetailsSaveInStripe").equalsIgnoreCase("true")) {
                    final Dialog dialog = new Dialog(PaymentOptions.this);
                    dialog.setContentView(R.layout.common_dialog_with_close);
                    // ColorDrawable(0) is fully transparent, so only the dialog layout's own
                    // background shows.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    TextView headingText = (TextView) dialog.findViewById(R.id.txtHeading);
                    TextView messageText = (TextView) dialog.findViewById(R.id.txtMessage);
                    Button okButton = (Button) dialog.findViewById(R.id.btnOk);
                    ImageView closeButton = (ImageView) dialog.findViewById(R.id.closeTxt);
                    headingText.setText(getResources().getString(R.string.add_card));
                    messageText.setText(getResources().getString(R.string.existing_card));
                    okButton.setText(getResources().getString(R.string.delete));

                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DeleteCardMethod deletecard = new DeleteCardMethod(PaymentOptions.this, preferences, preferences.getUserName(), "true", cardsLayout);
                            deletecard.DeleteCardDetails();
                            dialog.dismiss();
                        }
                    });

                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    // With no page name, an empty string is forwarded as PageName, so
                    // PaymentActivity always receives that extra. DIDNumberID is added only for
                    // "DIDNumber".
                    if (pageName != null) {
                        Intent intent = new Intent(PaymentOptions.this, PaymentActivity.class);
                        intent.putExtra("Credits", credits);
                        intent.putExtra("LocalPrice", localPrice);
                        intent.putExtra("PageName", pageName);
                        if (pageName.equals("DIDNumber")) {
                            intent.putExtra("DIDNumberID", didNumberId);
                        }
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(PaymentOptions.this, PaymentActivity.class);
                        intent.putExtra("Credits", credits);
                        intent.putExtra("LocalPrice", localPrice);
                        intent.putExtra("PageName", "");
                        startActivity(intent);
                    }
                    // finish drops this screen from the back stack, so backing out of
                    // PaymentActivity does not return here.
                    finish();
                }
            }
        });

        backArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Nullable
    public String getFromPreference(String key) {
        // Returns "" for a missing key, so callers compare with equalsIgnoreCase without checking
        // for null.
        return PreferenceManager.getDefaultSharedPreferences(this).getString(key, "");
    }

    /**
     * Only delegates to the superclass. The saved-card row is set up in onCreate alone, so it is
     * not refreshed when the activity resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
