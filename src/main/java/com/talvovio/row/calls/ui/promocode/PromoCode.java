/*
 * Lets the user enter a promo code and submit it for redemption. The submit click handler trims
 * the code, checks its length and connectivity, then hands off to PromoRedeemMethod. Codes shorter
 * than two characters after trimming are ignored with no feedback. With no connection, a network
 * error popup is shown instead. Otherwise the request, its progress bar and the result dialogs are
 * handled by PromoRedeemMethod, which receives this activity as its context so it can finish it.
 */
package com.talvovio.row.calls.ui.promocode;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talvovio.row.calls.R;
import com.talvovio.row.calls.tinkerSupport.CustomPreferences;
import com.talvovio.row.calls.tinkerSupport.HDSupport;
import com.talvovio.row.calls.utils.InternetConnection;
import com.talvovio.row.calls.utils.CustomDisplay;

public class PromoCode extends Activity {

    CustomPreferences preferences;
    /**
     * Rewritten from the edit text on every tap of the redeem layout.
     */
    String promoCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_code);
        // Themes - Status bar color changing code
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// finally change the color
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorStatus));
        }
        // initialise preferences access
        preferences = new CustomPreferences(this);
        // initialise edittext
        final EditText promoCodeEdit = (EditText)findViewById(R.id.edittext_promo);
        // initialise linear layout
        LinearLayout cancelLayout = (LinearLayout)findViewById(R.id.layout_cancel);
        LinearLayout promoLayout = (LinearLayout)findViewById(R.id.layout_promo);

        // cancel code redeem
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // redeem promo code, call background api
        promoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // For example "  AB " becomes "AB" (length 2) and is sent, while " A " becomes "A"
               // and the tap does nothing.
               promoCode = promoCodeEdit.getText().toString().trim();
                if(promoCode.trim().length() >= 2) {
                    // check internet connectivity before calling api
                    if (new InternetConnection(PromoCode.this).isConnectingToInternet()) {
                        // HDSupport.https is prefixed to the stored API domain; PromoRedeemMethod
                        // uses the result as the Retrofit base URL.
                        String apiUrl = HDSupport.https + preferences.getAPIDomain();
                        // Each qualifying tap builds its own PromoRedeemMethod and sends its own
                        // request.
                        PromoRedeemMethod promoRedeemMethod = new PromoRedeemMethod(PromoCode.this, apiUrl,promoCode, preferences);
                        promoRedeemMethod.RedeemPromoCode();
                    } else {
                        //displaying network error popup here.
                        new CustomDisplay(PromoCode.this, getResources().getString(R.string.network_connection_error), getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
                    }
                }
            }
        });
    }
}
