/*
 * Fetches the list of purchasable credit packs and shows the first entries in the given buttons
 * and labels. AllCreditValues checks connectivity, shows a progress bar, Base64-encodes a full
 * request URL built from stored preferences and sends it through APIService.initRequestWithParam.
 * The raw response is parsed as a JSON array into CreditItem objects, which are appended to the
 * shared HDSupport.AllCreditsList. The views are set only once that list holds at least one entry,
 * and the network, empty-body and parse failures show the same retry toast.
 */
package com.talvovio.row.calls.stripePurchasePack;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talvovio.row.calls.data.networks.APIService;
import com.talvovio.row.calls.tinkerSupport.CustomPreferences;
import com.talvovio.row.calls.tinkerSupport.HDSupport;
import com.talvovio.row.calls.utils.CustomDisplay;
import com.talvovio.row.calls.utils.CustomProgressBar;
import com.talvovio.row.calls.utils.InternetConnection;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CreditsToPurchaseMethod {

    private Context mContext;
    private Button btnCreditAmount1, btnCreditAmount2, btnCreditAmount3;
    private TextView txtCreditAmount1, txtPriceMain;
    private CustomProgressBar pd;

    /**
     * Only keeps the views; none of them is touched until AllCreditValues receives a response.
     */
    public CreditsToPurchaseMethod(Context mContext, Button btnCreditAmount1, Button btnCreditAmount2,
                                   Button btnCreditAmount3, TextView txtCreditAmount1, TextView txtPriceMain) {
        this.mContext = mContext;
        this.btnCreditAmount1 = btnCreditAmount1;
        this.btnCreditAmount2 = btnCreditAmount2;
        this.btnCreditAmount3 = btnCreditAmount3;
        this.txtCreditAmount1 = txtCreditAmount1;
        this.txtPriceMain = txtPriceMain;
    }

    /**
     * Starts the request and returns at once; the views are filled later in the Retrofit callback,
     * not before this method returns.
     */
    public void AllCreditValues() {

        final InternetConnection connection = new InternetConnection(mContext);
        CustomPreferences objPref = new CustomPreferences(mContext);

        // When offline, no request is made and only the retry toast appears, with no progress bar.
        if (connection.isConnectingToInternet()) {

            pd = new CustomProgressBar(mContext);
            pd.ProgressBarShow();

            try {
                // No converter factory is added, so the call yields a raw ResponseBody that is
                // parsed by hand below.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(HDSupport.https + objPref.getAPIDomain())
                        .build();

                // The full target URL, including the credits=all query and the stored country
                // code, is built here and sent as one encoded value rather than as the request
                // path.
                String strUrl = HDSupport.https + objPref.getDomainurl() + HDSupport.stripeApi
                        + "credits=all&countryCode=" + objPref.getCountryCode();

                // Starts as an empty array, so if UTF-8 encoding were unsupported an empty string
                // would be encoded instead of the method failing.
                byte[] data = new byte[0];
                try {
                    data = strUrl.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Base64.DEFAULT may insert line breaks into the encoded text, unlike NO_WRAP.
                String apiBase64 = Base64.encodeToString(data, Base64.DEFAULT);

                retrofit.create(APIService.class).initRequestWithParam(apiBase64).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        // Defaults to the non-empty text NULL, so when the body cannot be read the
                        // code takes the parse branch, fails in JSONArray and shows the retry
                        // toast from that catch.
                        String s = "NULL";
                        try {
                            s = new String(response.body().bytes());
                        } catch (IOException | NullPointerException e) {
                            e.printStackTrace();
                        }

                        try {
                            // An empty body still dismisses the progress bar before the toast,
                            // then falls through to the list check below.
                            if (TextUtils.isEmpty(s)) {
                                pd.ProgressBarDismiss();
                                new CustomDisplay(mContext, "Please try again", Toast.LENGTH_SHORT).displayCustomToastColorPrimary();
                            } else {
                                pd.ProgressBarDismiss();

                                try {
                                    // Expects a top-level array whose objects each carry fields
                                    // credits and price; a missing field throws JSONException and
                                    // stops the loop, keeping the items already added.
                                    JSONArray jsonArray = new JSONArray(s);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        String strCredits = jsonObject.getString("credits");
                                        String strPrice = jsonObject.getString("price");
                                        // Keeps only the first space-separated token, so credits
                                        // of "500 Credits" becomes "500"; a value with no space is
                                        // kept whole.
                                        String[] creditsParts = strCredits.split(" ");
                                        CreditItem item = new CreditItem();
                                        item.setCredits(creditsParts[0]);
                                        item.setLocalCurrency(strPrice);
                                        // Appends to the shared static list; nothing here clears
                                        // it, so the views below read whatever sits at indices 0
                                        // to 2.
                                        HDSupport.AllCreditsList.add(item);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    new CustomDisplay(mContext, "Please try again", Toast.LENGTH_SHORT).displayCustomToastColorPrimary();
                                }

                            }

                            // Runs after the empty-body and parse-failure paths too; the size
                            // checks let one or two items fill only the first buttons and leave
                            // the others unchanged.
                            if (HDSupport.AllCreditsList.size() != 0) {
                                btnCreditAmount1.setText(HDSupport.AllCreditsList.get(0).getCredits());
                                if (HDSupport.AllCreditsList.size() > 1)
                                    btnCreditAmount2.setText(HDSupport.AllCreditsList.get(1).getCredits());
                                if (HDSupport.AllCreditsList.size() > 2)
                                    btnCreditAmount3.setText(HDSupport.AllCreditsList.get(2).getCredits());

                                // The main labels always show the first entry's credits and its
                                // price text.
                                txtCreditAmount1.setText(HDSupport.AllCreditsList.get(0).getCredits());
                                txtPriceMain.setText(HDSupport.AllCreditsList.get(0).getLocalCurrency());
                            }

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    // A network failure or cancellation dismisses the progress bar and shows the
                    // retry toast, leaving the list and views as they were.
                    @Override
                    public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                        pd.ProgressBarDismiss();
                        new CustomDisplay(mContext, "Please try again", Toast.LENGTH_SHORT).displayCustomToastColorPrimary();
                    }
                });
            } catch (Exception e) {
                // Reached when building Retrofit or the call throws; no callback will run, so the
                // progress bar shown above is dismissed here.
                e.printStackTrace();
                pd.ProgressBarDismiss();
                new CustomDisplay(mContext, "Please try again", Toast.LENGTH_SHORT).displayCustomToastColorPrimary();
            }
        } else {
            new CustomDisplay(mContext, "Please try again", Toast.LENGTH_SHORT).displayCustomToastColorPrimary();
        }
    }
}
