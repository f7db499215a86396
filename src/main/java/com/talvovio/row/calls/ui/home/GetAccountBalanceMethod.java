/*
 * Fetches the user's account balance from the backend with Retrofit and writes it to the shared
 * HDSupport.balance_txt label and to CustomPreferences. Three methods build an OkHttp client whose
 * interceptor adds bearer-token, Base64-encoded API-KEY and X-API-Key headers to each request.
 * getBalanceFromRedeem instead uses a plain client, sends the whole request URL Base64-encoded,
 * shows a progress bar and closes the hosting Activity. Results arrive asynchronously through
 * enqueue: a JSON body with status "true" supplies the balance, and any other status shows "0.00".
 * getBalanceHome also converts the balance to minutes at a stored country rate.
 */
package com.talvovio.row.calls.ui.home;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvovio.row.calls.R;
import com.talvovio.row.calls.Service.HeaderEncryption;
import com.talvovio.row.calls.data.networks.APIService;
import com.talvovio.row.calls.tinkerSupport.CustomPreferences;
import com.talvovio.row.calls.tinkerSupport.HDSupport;
import com.talvovio.row.calls.utils.CustomProgressBar;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.mediastream.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

public class GetAccountBalanceMethod {

    /**
     * Created and shown at the start of each getBalanceFromRedeem call, then dismissed in that
     * call's response or failure callback.
     */
    CustomProgressBar progressBar;
    /**
     * getBalanceAfterCall builds its own CustomPreferences from this, and getBalanceFromRedeem
     * casts it to Activity, so that method needs an Activity context.
     */
    Context context;
    CustomPreferences preferences;

    public GetAccountBalanceMethod(Context context, CustomPreferences preferences) {

        this.context = context;
        this.preferences = preferences;
    }

    /**
     * Requests the balance for preferences.getUserName(). It updates only the shared label and the
     * stored balance, and any exception while setting up the request is caught and logged.
     */
    public void getBalance() {
        try {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // BASIC keeps the auth headers out of the log
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
            HeaderEncryption encryption = new HeaderEncryption(preferences);
            // The encryption header is read from preferences only after setAESValue has run on the
            // same preferences object.
            encryption.setAESValue();
            // NO_WRAP keeps the Base64 text on one line, because HTTP header values may not
            // contain line breaks.
            final String encodedHeader = Base64.encodeToString(preferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);
            OkHttpClient client = new OkHttpClient().newBuilder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // header() replaces any existing value with the same name. The access token is
                    // read each time a request passes through the interceptor, not when the client
                    // is built.
                    Request request = chain.request().newBuilder().header("Authorization",
                            "Bearer " + preferences.getAccessToken()).
                            header("API-KEY", "" + encodedHeader).
                            header("X-API-Key", "" + HDSupport.HEADER_X_API_KEY).build();
                    return chain.proceed(request);
                }
            }).addInterceptor(logging).build();
            // Retrofit rejects a base URL whose path does not end in "/". In that case build()
            // throws, and the outer catch only logs it.
            Retrofit retrofit = new Retrofit.Builder().baseUrl(HDSupport.https + preferences.
                    getAPIDomain()).
                    client(client).
                    build();

            APIService service = retrofit.create(APIService.class);
            Call<ResponseBody> call = service.getBalance(preferences.getAPIStage(),
                    preferences.getUserName());
            // enqueue returns at once, and on Android Retrofit delivers the callbacks on the main
            // thread, which is why they can call setText directly.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                    String result;
                    // A 400 or 401 is ignored entirely, so the label and the stored balance keep
                    // their old values. For any other non-2xx code the body is null, the
                    // NullPointerException is swallowed and result stays "NULL".
                    if (response.code() != 400 && response.code() != 401) {
                        result = "NULL";

                        try {
                            result = new String(response.body().bytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {

                        }
                        // "NULL" is not empty, but it is not a JSON object either, so the
                        // JSONObject constructor throws JSONException and nothing is updated.
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // getString throws JSONException when "status" or "balance" is
                                // missing. The comparison ignores case, so "TRUE" also counts as
                                // success.
                                if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                                    String balanceString = jsonObject.getString("balance");
                                    HDSupport.balance_txt.setText(balanceString);
                                    preferences.setBalance(balanceString);
                                    Log.e("Balance onCreate ", "balance " + result);
                                } else {
                                    // Any other status shows "0.00" but leaves the stored balance
                                    // unchanged.
                                    HDSupport.balance_txt.setText("0.00");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request as getBalance, but also fills minuteText and flagImage when a country rate is
     * stored.
     */
    public void getBalanceHome(final TextView minuteText, final ImageView flagImage) {
        try {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // BASIC keeps the auth headers out of the log
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

            HeaderEncryption encryption = new HeaderEncryption(preferences);
            encryption.setAESValue();
            final String encodedHeader = Base64.encodeToString(preferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);

            OkHttpClient client = new OkHttpClient().newBuilder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request().newBuilder().header("Authorization",
                            "Bearer " + preferences.getAccessToken()).
                            header("API-KEY", "" + encodedHeader).
                            header("X-API-Key", "" + HDSupport.HEADER_X_API_KEY).build();
                    return chain.proceed(request);
                }
            }).addInterceptor(logging).build();
            Retrofit retrofit = new Retrofit.Builder().baseUrl(HDSupport.https + preferences.
                    getAPIDomain()).
                    client(client).
                    build();
            APIService service = retrofit.create(APIService.class);
            Call<ResponseBody> call = service.getBalance(preferences.getAPIStage(),
                    preferences.getUserName());
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                    String result;
                    // Same status-code and body handling as getBalance, except that every
                    // exception while reading the body is swallowed, leaving result as "NULL".
                    if (response.code() != 400 && response.code() != 401) {
                        result = "NULL";
                        try {
                            result = new String(response.body().bytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {

                        }
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.getString("status").equalsIgnoreCase("true")) {

                                    String balanceString = jsonObject.getString("balance");
                                    HDSupport.balance_txt.setText(balanceString);
                                    preferences.setBalance(balanceString);
                                    // Minutes and a flag are shown only when a rate is stored and
                                    // the stored string is not exactly "0".
                                    if (preferences.getSelectCountryRate() != null && !preferences.getSelectCountryRate().equals("0")) {
                                        Log.e("inside", "inside");
                                        // For example, balance "10.00" and rate "0.25" give 10 /
                                        // 0.25 = 40.0, so the text shows "40Min". An unparsable
                                        // value gives an empty string.
                                        minuteText.setText(strGetRate(preferences.getSelectCountryRate(), balanceString));
                                        flagImage.setImageResource(getImage(preferences.getSelectCountry()));
                                    }
                                    Log.e("Balance home ", "balance home" + result);
                                } else {
                                    HDSupport.balance_txt.setText("0.00");
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports the balance after a call. It reads from a fresh CustomPreferences built from
     * context, not the constructor's preferences, and sends the account number, the called number
     * and "android" to getBalanceCall. Unlike the other methods there is no outer try, so a setup
     * exception reaches the caller.
     */
    public void getBalanceAfterCall() {

        final CustomPreferences accountPreferences = new CustomPreferences(context);
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BASIC keeps the auth headers out of the log
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        HeaderEncryption encryption = new HeaderEncryption(accountPreferences);
        encryption.setAESValue();
        final String encodedHeader = Base64.encodeToString(accountPreferences.getEncryptionHeader()
                .getBytes(), Base64.NO_WRAP);

        OkHttpClient client = new OkHttpClient().newBuilder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request().newBuilder().header("Authorization",
                        "Bearer " + accountPreferences.getAccessToken()).
                        header("API-KEY", "" + encodedHeader).
                        header("X-API-Key", "" + HDSupport.HEADER_X_API_KEY).build();
                return chain.proceed(request);
            }
        }).addInterceptor(logging).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(HDSupport.https + accountPreferences.
                getAPIDomain()).
                client(client).
                build();
        APIService service = retrofit.create(APIService.class);
        Call<ResponseBody> call = service.getBalanceCall(accountPreferences.getAPIStage(),
                accountPreferences.getAccountNumber(),
                accountPreferences.getCalledNumber(),
                "android");

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                String result;
                // Response handling matches getBalance: 400 and 401 are ignored, a null body leads
                // to a JSONException, and a non-"true" status shows "0.00".
                if (response.code() != 400 && response.code() != 401) {
                    result = "NULL";
                    try {
                        result = new String(response.body().bytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                    }
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                                String balanceString = jsonObject.getString("balance");
                                HDSupport.balance_txt.setText(balanceString);
                                accountPreferences.setBalance(balanceString);
                                Log.e("Balance onCreate ", "balance " + result);
                            } else {
                                HDSupport.balance_txt.setText("0.00");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

    }


    /**
     * Shows a progress bar and requests the balance without auth headers. The whole target URL
     * (https + getDomainurl() + the getBalance path + "mobileNumber=" + user name) is passed to
     * initRequestWithParam, and the hosting Activity is finished whether the request succeeds or
     * fails.
     */
    public void getBalanceFromRedeem() {
        try {
            progressBar = new CustomProgressBar(context);
            progressBar.ProgressBarShow();
            Retrofit retrofit = new Retrofit.Builder().baseUrl(HDSupport.https + preferences.getAPIDomain()).build();
            APIService service = retrofit.create(APIService.class);
            String params = HDSupport.https + preferences.getDomainurl() + HDSupport.getBalance
                    + "mobileNumber=" + preferences.getUserName();
            // UTF-8 is a charset every Java platform must support, so the catch is not expected to
            // run. If it did, an empty array would be encoded.
            byte[] bytes = new byte[0];
            try {
                bytes = params.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // the full request URL is sent Base64-encoded
            String encodedUrl = Base64.encodeToString(bytes, Base64.DEFAULT);
            // Base64.DEFAULT wraps its output at 76 characters and ends with a newline, unlike the
            // NO_WRAP headers used by the other methods.
            Call<ResponseBody> call = service.initRequestWithParam(encodedUrl);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                    // The progress bar is dismissed first in both callbacks, so it is gone before
                    // the Activity finishes.
                    progressBar.ProgressBarDismiss();
                    String result = "";
                    try {
                        result = new String(
                                response.body().bytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {

                    }
                    try {
                        Log.d("Balance onCreate ", "Response " + result);
                        // The raw body is used as the balance without JSON parsing. A null or
                        // unreadable body stays empty, so "0.00" is shown and nothing is stored.
                        if (TextUtils.isEmpty(result)) {
                            HDSupport.balance_txt.setText("0.00");
                        } else {
                            HDSupport.balance_txt.setText(result);
                            preferences.setBalance(result);
                            Log.d("Balance onCreate ", "balance " + result);
                        }
                        ((Activity) context).finish();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                    // A failed request stores nothing and leaves the label as it was before
                    // closing the Activity.
                    progressBar.ProgressBarDismiss();
                    ((Activity) context).finish();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Divides balance by rate and rounds to whole minutes, rounding half up: balance "5" and rate
     * "0.4" give 12.5, which becomes "13Min". A NumberFormatException from either value returns
     * "".
     */
    private String strGetRate(String rate, String balance) {
        String strRate = "";
        try {
            double minutes = Double.parseDouble(balance) / Double.parseDouble(rate);
            strRate = (int) Math.round(minutes) + "Min";
        }catch (NumberFormatException e){

        }

        return strRate;
    }


    /**
     * Country code 880 and country code 92 each select their own flag drawable. Any other code,
     * including an unset one, falls back to flag_india.
     */
    private int getImage(int countryCode) {
        int flagResId = R.drawable.flag_india;
        switch (countryCode) {
            case 880:
                flagResId = R.drawable.flag_bangladesh;
                break;
            case 92:
                flagResId = R.drawable.flag_pakistan;
                break;
            default:
                break;
        }
        return flagResId;
    }

}
