/*
 * Sends card-payment and card-saving requests to the app's API and reports each outcome in a
 * full-screen dialog. Each public request method first checks connectivity and shows a progress
 * bar. It then builds a fresh OkHttp client and Retrofit instance that add a bearer token and two
 * API-key headers, and enqueues one call. When the response or failure arrives, the bar is
 * dismissed and the JSON "status" and "error" fields pick the dialog. On some success paths, the
 * values in PaymentFormFragment's static form views are copied into default shared preferences.
 * The values a request sends come from whichever constructor built the instance, so the
 * constructor must match the method called.
 */
package com.talvovio.row.calls.stripePurchasePack;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.talvovio.row.calls.R;
import com.talvovio.row.calls.Service.HeaderEncryption;
import com.talvovio.row.calls.data.networks.APIService;
import com.talvovio.row.calls.fragments.PaymentFormFragment;
import com.talvovio.row.calls.tinkerSupport.CustomPreferences;
import com.talvovio.row.calls.tinkerSupport.HDSupport;
import com.talvovio.row.calls.utils.CustomDisplay;
import com.talvovio.row.calls.utils.CustomProgressBar;
import com.talvovio.row.calls.utils.InternetConnection;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 * One instance carries the arguments for one kind of request, taken from its constructor. Its
 * methods can be called again, and each call builds a new client and a new progress bar.
 */
public class CardPaymentProcessMethod {

    /**
     * Package-private request arguments. Each constructor fills only a subset of them and leaves
     * the rest null, so which request method can be called depends on the constructor used.
     */
    String paymentMethodId, orderId, reference, amount, currency, userId, description, cardToken, cardExpiry, saveCardFlag;

    /**
     * Held as a FragmentActivity, not a plain Context, because the dialogs' OK handlers call
     * finish() on it. The pending callback keeps this reference until the response arrives.
     */
    private FragmentActivity mContext;
    private String strApi;
    /**
     * Written by startProgress and read by finishProgress. It holds only the most recently started
     * bar, so overlapping requests on one instance share a single reference.
     */
    private CustomProgressBar progressBar;
    /**
     * Supplies the access token, API domain, stage and encryption header for every request. It is
     * also handed to HeaderEncryption before each call.
     */
    private CustomPreferences preferences;

    /**
     * Sets only userId and strApi; orderId, currency, cardToken, saveCardFlag and the other
     * request fields remain null.
     */
    public CardPaymentProcessMethod(FragmentActivity mContext, String userId, String strApi, CustomPreferences preferences) {
        this.mContext = mContext;
        this.userId = userId;
        this.strApi = strApi;
        this.preferences = preferences;
    }

    /**
     * Supplies every value CardPaymentProcess sends, including saveCardFlag. That method calls
     * equalsIgnoreCase on saveCardFlag, and no other constructor sets it. All nine values after
     * preferences are Strings, so a swapped argument compiles but sends the wrong field.
     */
    public CardPaymentProcessMethod(FragmentActivity mContext, CustomPreferences preferences, String orderId, String paymentMethodId, String currency, String cardToken, String saveCardFlag , String description , String amount) {
        this.mContext = mContext;
        this.saveCardFlag = saveCardFlag;
        this.preferences = preferences;
        this.orderId = orderId;
        this.paymentMethodId = paymentMethodId;
        this.currency = currency;
        this.cardToken = cardToken;
        this.amount = amount;
        this.description = description;

    }

    /**
     * Sets the four values CardPaymentExistingProcess sends: orderId, paymentMethodId, currency
     * and description. cardToken, saveCardFlag and amount stay null.
     */
    public CardPaymentProcessMethod(FragmentActivity mContext, CustomPreferences preferences, String orderId, String paymentMethodId, String currency, String description) {
        this.mContext = mContext;
        this.preferences = preferences;
        this.currency = currency;
        this.orderId = orderId;
        this.description = description;
        this.paymentMethodId = paymentMethodId;


    }


    /**
     * Takes its Strings in a different order from the other constructors, with userId first, then
     * amount, paymentMethodId and reference. Callers must follow this order, since the compiler
     * cannot catch a swap between String positions.
     */
    public CardPaymentProcessMethod(FragmentActivity mContext, String userId, String amount, String paymentMethodId, String reference, CustomPreferences preferences) {
        this.mContext = mContext;
        this.userId = userId;
        this.amount = amount;
        this.paymentMethodId = paymentMethodId;
        this.reference = reference;
        this.preferences = preferences;
    }

    /**
     * Sets only strApi besides the context and preferences. Overload resolution separates it from
     * the four-argument form by the position of the CustomPreferences parameter.
     */
    public CardPaymentProcessMethod(FragmentActivity mContext, String strApi, CustomPreferences preferences) {
        this.mContext = mContext;
        this.strApi = strApi;
        this.preferences = preferences;
    }

    /**
     * Sets the three values SaveCard sends: cardToken, cardExpiry and currency. Every other
     * request field stays null.
     */
    public CardPaymentProcessMethod(FragmentActivity mContext, CustomPreferences preferences, String cardToken, String cardExpiry, String currency) {
        this.mContext = mContext;
        this.preferences = preferences;
        this.cardToken = cardToken;
        this.cardExpiry = cardExpiry;
        this.currency = currency;
    }


    /**
     * Saves a card through getSaveCard. On a true status it copies the form fields into
     * preferences; in both outcomes, pressing OK on the dialog finishes the activity.
     */
    public void SaveCard() {
        // When offline, no progress bar is started and no request is made; only the error popup in
        // the else branch is shown.
        if (new InternetConnection(mContext).isConnectingToInternet()) {
            // Runs before the try block, so an exception thrown while building the client or call
            // is caught and logged below with the bar still showing.
            startProgress();

            try {
                // BASIC logging records only the request and response lines with sizes, not
                // headers or bodies.
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

                // Called on each request, and before the header is read on the next line. Whatever
                // it stores in preferences is therefore in place when getEncryptionHeader runs.
                new HeaderEncryption(preferences).setAESValue();

                // The header is read once per call and encoded with NO_WRAP, so the Base64 text
                // has no line breaks, which an HTTP header value cannot contain.
                String encryptedHeader = Base64.encodeToString(preferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);

                // Added before the logging interceptor, so requests are already rewritten with the
                // extra headers by the time they reach logging.
                OkHttpClient httpClient = new OkHttpClient().newBuilder()
                        .addInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                // The access token is read from preferences each time a request
                                // passes through. The encrypted API-KEY value is the one captured
                                // when the client was built. header() replaces any earlier value
                                // of the same name rather than adding a duplicate.
                                Request request = chain.request().newBuilder()
                                        .header("Authorization", "Bearer " + preferences.getAccessToken())
                                        .header("API-KEY", "" + encryptedHeader)
                                        .header("X-API-Key", "" + HDSupport.HEADER_X_API_KEY).build();
                                return chain.proceed(request);
                            }
                        })

                        .addInterceptor(logging)
                        .build();

                // No converter factory is added, so the service methods used here must return
                // Call<ResponseBody>, which Retrofit's built-in converters handle. Retrofit
                // requires the combined base URL to end with a slash, or the build step throws.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(HDSupport.https + preferences.getAPIDomain())
                        .client(httpClient)
                        .build();

                // enqueue runs the request off the main thread. On Android, Retrofit delivers
                // onResponse and onFailure on the main thread, which is why the callbacks can
                // dismiss the bar and build dialogs directly.
                retrofit.create(APIService.class).getSaveCard(preferences.getAPIStage(), cardToken, cardExpiry, currency)
                        .enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {

                                // Retrofit returns a null body for non-2xx responses, and then
                                // this placeholder is kept. Being non-empty, it reaches the JSON
                                // parse, where the JSONObject constructor throws JSONException;
                                // that exception is only logged, so no dialog appears.
                                String responseData = "NULL";
                                try {
                                    ResponseBody body = response.body();
                                    if (body != null) {
                                        // bytes() reads the whole body and closes it. The String
                                        // constructor decodes with the platform default charset,
                                        // which is UTF-8 on Android.
                                        responseData = new String(body.bytes());
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // An empty 2xx body only dismisses the bar; the user gets no
                                    // dialog.
                                    if (TextUtils.isEmpty(responseData)) {
                                        finishProgress();
                                    } else {

                                        // The bar is dismissed before parsing, so it disappears
                                        // even when the JSON below fails to parse.
                                        finishProgress();
                                        JSONObject jsonObject;
                                        String status, error;

                                        try {
                                            jsonObject = new JSONObject(responseData);
                                            // getString throws JSONException if either key is
                                            // missing, so "error" must be present even on success,
                                            // where its text becomes the success message.
                                            status = jsonObject.getString("status");
                                            error = jsonObject.getString("error");
                                            // Case-insensitive here, so "TRUE" or "True" also
                                            // count as success. The two payment methods compare
                                            // exactly.
                                            if (status.equalsIgnoreCase("true")) {


                                                // These values are read from PaymentFormFragment's
                                                // static views when the response arrives, not when
                                                // the request was sent. Whatever the form holds at
                                                // that moment is what gets stored.
                                                saveInPreference("CardNumber", PaymentFormFragment.cardNumber.getText().toString(),mContext);
                                                saveInPreference("CardYear", PaymentFormFragment.edtExpYear.getText().toString(),mContext);
                                                saveInPreference("CardMonth", PaymentFormFragment.edtExpMonth.getText().toString(),mContext);
                                                saveInPreference("CardCVC", PaymentFormFragment.cvc.getText().toString(),mContext);
                                                saveInPreference("CardName", PaymentFormFragment.cardName.getText().toString(),mContext);
                                                saveInPreference("CardEmail", PaymentFormFragment.cardEmail.getText().toString(),mContext);
                                                saveInPreference("CardAddress", PaymentFormFragment.cardAddress.getText().toString(),mContext);
                                                saveInPreference("CardCity", PaymentFormFragment.cardCity.getText().toString(),mContext);
                                                saveInPreference("CardZipCode", PaymentFormFragment.cardZipcode.getText().toString(),mContext);
                                                // The country is taken as the picker's selected
                                                // country name rather than a code.
                                                saveInPreference("CardCountry", PaymentFormFragment.countryCodePicker.getSelectedCountryName(),mContext);
                                                // Both flags are stored as the String "true", so
                                                // readers must use getString rather than getBoolean
                                                // for these keys.
                                                saveInPreference("CardDetailsSaveInStripe","true",mContext);
                                                saveInPreference("CardDetailsSaveInApp","true",mContext);


                                                // The success and failure dialogs share one layout
                                                // and differ only in heading text. Every dialog in
                                                // this class is built the same way.
                                                final Dialog dialog = new Dialog(mContext);
                                                // Must be called before setContentView; Android
                                                // rejects window-feature requests once content has
                                                // been added.
                                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                dialog.setContentView(R.layout.colin_common_dialog);

                                                // setStatusBarColor exists only from API 21
                                                // (Lollipop) on. The
                                                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag is needed
                                                // for that color to be drawn.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                    dialog.getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorStatus));
                                                }
                                                dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.dialog_bg));
                                                // Both dimensions are MATCH_PARENT, so the dialog
                                                // window fills the screen and the drawable set above
                                                // covers it.
                                                dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
                                                TextView txtHeader = (TextView) dialog.findViewById(R.id.txtHeading);
                                                txtHeader.setText(R.string.success);
                                                TextView txtResponse = (TextView) dialog.findViewById(R.id.txtMessage);
                                                Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                                                // The message text comes from the server's "error"
                                                // field even though this branch reports success.
                                                txtResponse.setText(error);
                                                btnOk.setText(mContext.getResources().getString(R.string.ok));
                                                btnOk.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog.dismiss();
                                                        // Finishing the activity closes the card form once
                                                        // the card is saved.
                                                        mContext.finish();
                                                    }
                                                });
                                                dialog.show();


                                            } else {
                                                // Reached when status is anything other than "true"
                                                // in any letter case; the same layout is shown under
                                                // the failure heading.
                                                final Dialog dialog = new Dialog(mContext);
                                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                dialog.setContentView(R.layout.colin_common_dialog);

                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                    dialog.getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorStatus));
                                                }
                                                dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.dialog_bg));
                                                dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
                                                TextView txtHeader = (TextView) dialog.findViewById(R.id.txtHeading);
                                                txtHeader.setText(mContext.getResources().getString(R.string.failure));
                                                TextView txtResponse = (TextView) dialog.findViewById(R.id.txtMessage);
                                                Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                                                txtResponse.setText(error);
                                                btnOk.setText(mContext.getResources().getString(R.string.ok));
                                                btnOk.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog.dismiss();
                                                        // In SaveCard, a failed save also finishes the
                                                        // activity. In the payment methods, the non-success
                                                        // dialogs only dismiss.
                                                        mContext.finish();
                                                    }
                                                });
                                                dialog.show();
                                            }

                                        } catch (JSONException e) {
                                            // Covers both malformed JSON, including the "NULL"
                                            // placeholder, and missing keys. In each case the bar
                                            // is already gone and no dialog is shown.
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                // Network or conversion failures only dismiss the bar; the
                                // Throwable is neither shown nor logged.
                                finishProgress();
                            }
                        });
            } catch (Exception e) {
                // Exceptions thrown while setting up the client or enqueueing the call end here.
                // The progress bar started above is not dismissed on this path.
                e.printStackTrace();

            }
        } else {
            // Both title and message come from string resources; ErrorPopUp displays them in place
            // of any request.
            CustomDisplay customDisplay = new CustomDisplay(mContext, mContext.getResources().getString(R.string.network_connection_error), mContext.getResources().getString(R.string.network_connection_error_mgs));
            customDisplay.ErrorPopUp();
        }

    }


    /**
     * Charges a card with the values from the nine-argument constructor. If the server reports
     * success and saveCardFlag is "true", it copies the form into preferences, and when
     * "accountCredit" is also "true" it shows the transaction id.
     */
    public void CardPaymentProcess() {
        if (new InternetConnection(mContext).isConnectingToInternet()) {
            startProgress();

            try {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

                new HeaderEncryption(preferences).setAESValue();

                String encryptedHeader = Base64.encodeToString(preferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);

                OkHttpClient httpClient = new OkHttpClient().newBuilder()
                        .addInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Request request = chain.request().newBuilder()
                                        .header("Authorization", "Bearer " + preferences.getAccessToken())
                                        .header("API-KEY", "" + encryptedHeader)
                                        .header("X-API-Key", "" + HDSupport.HEADER_X_API_KEY).build();
                                return chain.proceed(request);
                            }
                        })

                        .addInterceptor(logging)
                        .build();

                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(HDSupport.https + preferences.getAPIDomain())
                        .client(httpClient)
                        .build();

                // Arguments are passed positionally after the stage value, so their order must
                // match the APIService method's parameter order. Here amount comes last.
                retrofit.create(APIService.class).getCardPaymentProcess(preferences.getAPIStage(), orderId, paymentMethodId, currency, cardToken, saveCardFlag, description,amount)
                        .enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {

                                // As in SaveCard, a null body leaves this placeholder, so parsing
                                // fails and the catch below logs the error without showing a
                                // dialog.
                                String responseData = "NULL";
                                try {
                                    ResponseBody body = response.body();
                                    if (body != null) {
                                        responseData = new String(body.bytes());
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    if (TextUtils.isEmpty(responseData)) {
                                        finishProgress();
                                    } else {

                                        // Dismissed before parsing, so a parse failure still
                                        // clears the bar.
                                        finishProgress();
                                        JSONObject jsonObject;
                                        String status, error, accountcredit;

                                        try {
                                            jsonObject = new JSONObject(responseData);
                                            status = jsonObject.getString("status");
                                            error = jsonObject.getString("error");
                                            // Exact, case-sensitive match: only the lowercase
                                            // string "true" takes the success path.
                                            if (status.equals("true")) {

                                                // Read only once status is "true", and required
                                                // there; without it getString throws and the catch
                                                // below logs without showing a dialog.
                                                accountcredit = jsonObject.getString("accountCredit");

                                                // Form values are saved only when the caller asked
                                                // for it, any letter case of "true" counting. This
                                                // step runs before the accountCredit check, so they
                                                // are saved even if the error dialog follows.
                                                if(saveCardFlag.equalsIgnoreCase("true")){
                                                    saveInPreference("CardNumber", PaymentFormFragment.cardNumber.getText().toString(),mContext);
                                                    saveInPreference("CardYear", PaymentFormFragment.edtExpYear.getText().toString(),mContext);
                                                    saveInPreference("CardMonth", PaymentFormFragment.edtExpMonth.getText().toString(),mContext);
                                                    saveInPreference("CardCVC", PaymentFormFragment.cvc.getText().toString(),mContext);
                                                    saveInPreference("CardName", PaymentFormFragment.cardName.getText().toString(),mContext);
                                                    saveInPreference("CardEmail", PaymentFormFragment.cardEmail.getText().toString(),mContext);
                                                    saveInPreference("CardAddress", PaymentFormFragment.cardAddress.getText().toString(),mContext);
                                                    saveInPreference("CardCity", PaymentFormFragment.cardCity.getText().toString(),mContext);
                                                    saveInPreference("CardZipCode", PaymentFormFragment.cardZipcode.getText().toString(),mContext);
                                                    saveInPreference("CardCountry", PaymentFormFragment.countryCodePicker.getSelectedCountryName(),mContext);
                                                    saveInPreference("CardDetailsSaveInStripe","true",mContext);
                                                    saveInPreference("CardDetailsSaveInApp","true",mContext);
                                                }

                                                // Exact match again. For example, status "true" with
                                                // accountCredit "false" shows the error_occurred
                                                // dialog, but may still have saved the form above.
                                                if (accountcredit.equals("true")) {
                                                    // Required only on this branch; a missing charge_id
                                                    // throws before any dialog is built.
                                                    String charge_id = jsonObject.getString("charge_id");

                                                    final Dialog dialog = new Dialog(mContext);
                                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                    dialog.setContentView(R.layout.colin_common_dialog);

                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                        dialog.getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorStatus));
                                                    }
                                                    dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.dialog_bg));
                                                    dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
                                                    TextView txtHeader = (TextView) dialog.findViewById(R.id.txtHeading);
                                                    txtHeader.setText(mContext.getResources().getString(R.string.success));
                                                    TextView txtResponse = (TextView) dialog.findViewById(R.id.txtMessage);
                                                    Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                                                    // With error "Payment done" and charge_id "abc123",
                                                    // the message reads "Payment done  Transaction Id =
                                                    // abc123", with two spaces before the label.
                                                    txtResponse.setText(error + "  Transaction Id = " + charge_id);
                                                    btnOk.setText(mContext.getResources().getString(R.string.ok));
                                                    btnOk.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            dialog.dismiss();
                                                            // Only the credited-success dialog closes the
                                                            // activity from this method.
                                                            mContext.finish();
                                                        }
                                                    });
                                                    dialog.show();

                                                } else {
                                                    // Status was "true" but accountCredit was not. The
                                                    // server's error text is shown under the
                                                    // error_occurred heading.
                                                    final Dialog dialog = new Dialog(mContext);
                                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                    dialog.setContentView(R.layout.colin_common_dialog);

                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                        dialog.getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorStatus));
                                                    }
                                                    dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.dialog_bg));
                                                    dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
                                                    TextView txtResponse = (TextView) dialog.findViewById(R.id.txtMessage);
                                                    TextView txtHeader = (TextView) dialog.findViewById(R.id.txtHeading);
                                                    txtHeader.setText(mContext.getResources().getString(R.string.error_occurred));
                                                    Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                                                    txtResponse.setText(error);
                                                    btnOk.setText(mContext.getResources().getString(R.string.ok));
                                                    btnOk.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // Only the dialog is dismissed, so the user stays on
                                                            // the payment form with its fields intact.
                                                            dialog.dismiss();

                                                        }
                                                    });
                                                    dialog.show();
                                                }

                                            } else {

                                                // Status is anything other than exactly "true"; the
                                                // error text is shown under the failed heading.
                                                final Dialog dialog = new Dialog(mContext);
                                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                dialog.setContentView(R.layout.colin_common_dialog);

                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                    dialog.getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorStatus));
                                                }
                                                dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.dialog_bg));
                                                dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
                                                TextView txtResponse = (TextView) dialog.findViewById(R.id.txtMessage);
                                                TextView txtHeader = (TextView) dialog.findViewById(R.id.txtHeading);
                                                txtHeader.setText(mContext.getResources().getString(R.string.failed));
                                                Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                                                txtResponse.setText(error);
                                                btnOk.setText(mContext.getResources().getString(R.string.ok));
                                                btnOk.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // As above, the activity stays open after this
                                                        // dialog.
                                                        dialog.dismiss();

                                                    }
                                                });
                                                dialog.show();
                                            }

                                        } catch (Exception e) {
                                            // Broader than SaveCard's catch: it also swallows
                                            // runtime exceptions such as those from the static
                                            // form views, leaving the user with no dialog.
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                                // Transport failures only clear the progress bar.
                                finishProgress();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();

            }
        } else {
            CustomDisplay customDisplay = new CustomDisplay(mContext, mContext.getResources().getString(R.string.network_connection_error), mContext.getResources().getString(R.string.network_connection_error_mgs));
            customDisplay.ErrorPopUp();
        }

    }

    /**
     * Pays with an already stored payment method using the six-argument constructor's values. It
     * sends no card token or amount and never writes the form into preferences; otherwise its
     * outcome handling matches CardPaymentProcess.
     */
    public void CardPaymentExistingProcess() {
        if (new InternetConnection(mContext).isConnectingToInternet()) {
            // Shown before the try block; any setup exception below is logged without dismissing
            // it.
            startProgress();

            try {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

                // Runs before the header is read, in the same order as the other two methods.
                new HeaderEncryption(preferences).setAESValue();

                String encryptedHeader = Base64.encodeToString(preferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);

                OkHttpClient httpClient = new OkHttpClient().newBuilder()
                        .addInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Request request = chain.request().newBuilder()
                                        .header("Authorization", "Bearer " + preferences.getAccessToken())
                                        .header("API-KEY", "" + encryptedHeader)
                                        .header("X-API-Key", "" + HDSupport.HEADER_X_API_KEY).build();
                                return chain.proceed(request);
                            }
                        })

                        .addInterceptor(logging)
                        .build();

                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(HDSupport.https + preferences.getAPIDomain())
                        .client(httpClient)
                        .build();

                // Sends the stage followed by orderId, paymentMethodId, currency and description,
                // in that positional order.
                retrofit.create(APIService.class).getStripeCustomerPay(preferences.getAPIStage(), orderId, paymentMethodId, currency, description)
                        .enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {

                                // A null body, as for non-2xx responses, keeps this placeholder
                                // and fails JSON parsing below.
                                String responseData = "NULL";
                                try {
                                    ResponseBody body = response.body();
                                    if (body != null) {
                                        responseData = new String(body.bytes());
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    if (TextUtils.isEmpty(responseData)) {
                                        finishProgress();
                                    } else {

                                        // Runs before parsing, so the bar is cleared on every
                                        // response that reaches this branch.
                                        finishProgress();
                                        JSONObject jsonObject;
                                        String status, error, accountcredit;

                                        try {
                                            jsonObject = new JSONObject(responseData);
                                            status = jsonObject.getString("status");
                                            error = jsonObject.getString("error");
                                            // Exact lowercase "true" is required, as in
                                            // CardPaymentProcess.
                                            if (status.equals("true")) {

                                                // Required once status is "true"; without it the
                                                // catch below logs and no dialog appears.
                                                accountcredit = jsonObject.getString("accountCredit");
                                                if (accountcredit.equals("true")) {
                                                    // Must be present on the credited path, or getString
                                                    // throws before the dialog.
                                                    String charge_id = jsonObject.getString("charge_id");

                                                    final Dialog dialog = new Dialog(mContext);
                                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                    dialog.setContentView(R.layout.colin_common_dialog);

                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                        dialog.getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorStatus));
                                                    }
                                                    dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.dialog_bg));
                                                    dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
                                                    TextView txtHeader = (TextView) dialog.findViewById(R.id.txtHeading);
                                                    txtHeader.setText(mContext.getResources().getString(R.string.success));
                                                    TextView txtResponse = (TextView) dialog.findViewById(R.id.txtMessage);
                                                    Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                                                    // The spacing differs from CardPaymentProcess: error
                                                    // "Paid" with charge_id "abc123" gives "Paid
                                                    // Transaction Id =abc123".
                                                    txtResponse.setText(error + " Transaction Id =" + charge_id);
                                                    btnOk.setText(mContext.getResources().getString(R.string.ok));
                                                    btnOk.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            dialog.dismiss();
                                                            // Closes the activity only after a credited success.
                                                            mContext.finish();
                                                        }
                                                    });
                                                    dialog.show();

                                                } else {
                                                    final Dialog dialog = new Dialog(mContext);
                                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                    dialog.setContentView(R.layout.colin_common_dialog);

                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                        dialog.getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorStatus));
                                                    }
                                                    dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.dialog_bg));
                                                    dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
                                                    TextView txtResponse = (TextView) dialog.findViewById(R.id.txtMessage);
                                                    TextView txtHeader = (TextView) dialog.findViewById(R.id.txtHeading);
                                                    // Status true without credit is shown under the
                                                    // error_occurred heading, using the server's error
                                                    // text.
                                                    txtHeader.setText(mContext.getResources().getString(R.string.error_occurred));
                                                    Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                                                    txtResponse.setText(error);
                                                    btnOk.setText(mContext.getResources().getString(R.string.ok));
                                                    btnOk.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // The activity stays open so the user can choose
                                                            // again.
                                                            dialog.dismiss();

                                                        }
                                                    });
                                                    dialog.show();
                                                }

                                            } else {

                                                final Dialog dialog = new Dialog(mContext);
                                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                dialog.setContentView(R.layout.colin_common_dialog);

                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                    dialog.getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorStatus));
                                                }
                                                dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.dialog_bg));
                                                dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
                                                TextView txtResponse = (TextView) dialog.findViewById(R.id.txtMessage);
                                                TextView txtHeader = (TextView) dialog.findViewById(R.id.txtHeading);
                                                // Any status other than exactly "true" lands here
                                                // under the failed heading.
                                                txtHeader.setText(mContext.getResources().getString(R.string.failed));
                                                Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                                                txtResponse.setText(error);
                                                btnOk.setText(mContext.getResources().getString(R.string.ok));
                                                btnOk.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Only the dialog is dismissed; the activity
                                                        // remains.
                                                        dialog.dismiss();

                                                    }
                                                });
                                                dialog.show();
                                            }

                                        } catch (Exception e) {
                                            // Catches JSON and runtime errors alike, logging them
                                            // with no user-facing message.
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                                // The bar is dismissed and nothing else is shown.
                                finishProgress();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();

            }
        } else {
            CustomDisplay customDisplay = new CustomDisplay(mContext, mContext.getResources().getString(R.string.network_connection_error), mContext.getResources().getString(R.string.network_connection_error_mgs));
            // Shown instead of making the request; no progress bar was started on this path.
            customDisplay.ErrorPopUp();
        }

    }



    /**
     * A new bar is created on every call and replaces any earlier reference in progressBar.
     */
    private void startProgress() {
        progressBar = new CustomProgressBar(mContext);
        progressBar.ProgressBarShow();
    }

    private void finishProgress() {
        // Dereferences progressBar, so startProgress must have run first on this instance. It
        // dismisses only the most recently started bar.
        progressBar.ProgressBarDismiss();
    }

    /**
     * Static and stateless: it writes one String to the app's default SharedPreferences, so every
     * key used here shares that single file.
     */
    private static void saveInPreference(String key, String value, Context appContext) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        // A read right after sees the new value, but the write itself reports no failure.
        editor.apply();
    }

}
