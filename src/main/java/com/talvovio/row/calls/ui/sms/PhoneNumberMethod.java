/*
 * Drives phone-number sign-in against the app's HTTP API. SendSms sends the number and then either
 * logs a recognised device straight in or hands over to the SMS code screen, while
 * verifyAutoMobile asks the server to verify the number without a code. Both build the same
 * Retrofit client, whose interceptor adds a Base64 API-KEY header built from the phone number and
 * country code. On success they store access and refresh tokens in CustomPreferences before
 * calling UpdateFCMToken, which sends a bearer-authenticated profile request and, once the server
 * accepts it, saves the account details and fetches service credentials. Every request is
 * enqueued, so results arrive only through Retrofit callbacks, which show popups, write
 * preferences or start screens.
 */
package com.talvovio.row.calls.ui.sms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;

import com.talvovio.row.calls.R;
import com.talvovio.row.calls.Service.ClearAccount;
import com.talvovio.row.calls.Service.HeaderEncryption;
import com.talvovio.row.calls.Service.RefreshToken;
import com.talvovio.row.calls.Service.ServiceApiCredentials;
import com.talvovio.row.calls.data.networks.APIService;
import com.talvovio.row.calls.tinkerLibs.hdLibPreferences;
import com.talvovio.row.calls.tinkerSupport.CustomPreferences;
import com.talvovio.row.calls.tinkerSupport.HDSupport;
import com.talvovio.row.calls.utils.InternetConnection;
import com.talvovio.row.calls.ui.verifysms.VerifyPhoneNumber;
import com.talvovio.row.calls.utils.CustomDisplay;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 * Holds one phone number together with the Context used for popups, preferences and navigation,
 * plus an optional ProgressBar that SendSms hides when a request ends badly.
 */
public class PhoneNumberMethod {
    @Nullable
    String extraInfo = null;
    /**
     * Shared instance handed to ClearAccount and ServiceApiCredentials after a successful profile
     * update.
     */
    hdLibPreferences libPreferences = hdLibPreferences.instance();
    Context context;
    String phoneNumber;
    String userName;
    /**
     * Set only by the first constructor; SendSms hides it on its failure paths, so that method
     * expects an instance built with a ProgressBar.
     */
    ProgressBar progressBar;
    hdLibPreferences prefs;

    /**
     * Constructor for SendSms callers, which supply the progress bar to hide once a request fails
     * or is refused.
     */
    public PhoneNumberMethod(Context context, String phoneNumber, String userName, ProgressBar progressBar) {
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.userName = userName;
        this.progressBar = progressBar;
    }

    /**
     * Keeps a hdLibPreferences reference instead of a ProgressBar; verifyAutoMobile and
     * UpdateFCMToken never touch the progress bar, so they work with this form.
     */
    public PhoneNumberMethod(Context context, String phoneNumber, String userName, hdLibPreferences prefs) {
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.userName = userName;
        this.prefs = prefs;
    }

    public PhoneNumberMethod(Context context, String phoneNumber, String userName, hdLibPreferences prefs, String extraInfo) {
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.userName = userName;
        this.prefs = prefs;
        this.extraInfo = extraInfo;
    }

    /**
     * Starts the send-SMS request and returns at once with an empty string, because the call is
     * only enqueued; the real outcome is handled in the callback. Without a connection it hides
     * the progress bar and shows the network error popup instead of sending anything.
     */
    public String SendSms() {
        final String[] str = {""};
        InternetConnection connection = new InternetConnection(context);
        final CustomPreferences preferences = new CustomPreferences(context);
        if (connection.isConnectingToInternet()) {

            try {
                final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
                // HeaderEncryption gets the same preferences object that the header is read from
                // next, and setAES runs first with the phone number and country code.
                final HeaderEncryption headerEncryption = new HeaderEncryption(preferences);
                headerEncryption.setAES(phoneNumber, "" + HDSupport.COUNTRY_CODE);

                // NO_WRAP keeps the Base64 text on one line; the default flags insert newlines,
                // which are not allowed inside an HTTP header value.
                final String encodedHeader = Base64.encodeToString(preferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);

                OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                        .addInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                // Applied to every request this client sends; header() replaces
                                // any existing value of the same name rather than adding a second
                                // one.
                                return chain.proceed(chain.request().newBuilder()
                                        .header("API-KEY", "" + encodedHeader)
                                        .header("X-API-Key", "" + HDSupport.HEADER_X_API_KEY).build());
                            }
                        })
                        .addInterceptor(loggingInterceptor)
                        .build();
                // No converter factory is added, so the API methods called here return raw
                // ResponseBody, which Retrofit supports without one.
                Retrofit retrofit = new Retrofit.Builder().baseUrl(HDSupport.https + preferences.getAPIDomain())
                        .client(okHttpClient)
                        .build();
                APIService api = retrofit.create(APIService.class);
                Call<ResponseBody> call = api.getSendSms(preferences.getAPIStage(), phoneNumber, Build.SERIAL);

                // On Android, Retrofit runs these callbacks on the main thread, which is why they
                // can show popups and change view visibility directly.
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                        String res = "NULL";
                        // Retrofit gives a null body for non-2xx replies, so a 500 reply throws
                        // NullPointerException here and res becomes the empty string, which leads
                        // to the network error popup below; a read error ends the same way.
                        try {
                            res = new String(response.body().bytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            res = "";
                        } catch (NullPointerException e) {
                            progressBar.setVisibility(View.GONE);
                            res = "";
                        }

                        try {
                            if (TextUtils.isEmpty(res)) {
                                new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error),
                                        context.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
                            } else {
                                try {
                                    final JSONObject jsonObject = new JSONObject(res);
                                    String status = jsonObject.getString("status");
                                    // getString coerces non-string values, so both a JSON true and
                                    // the string "True" pass this case-insensitive check; a
                                    // missing key throws JSONException and the reply is only
                                    // logged.
                                    if (status.equalsIgnoreCase("true")) {
                                        final String verifySMSStatus = jsonObject.getString("imei");
                                        // A known device logs in directly; otherwise the number is verified by SMS code
                                        if (verifySMSStatus.equalsIgnoreCase("pass")) {
                                            // The server returned credentials directly; the tokens
                                            // are stored here before UpdateFCMToken, whose
                                            // interceptor reads the access token from
                                            // CustomPreferences when its request is sent.
                                            final String accountNumber = jsonObject.getString("account_id");
                                            final String password = jsonObject.getString("password");
                                            preferences.setPassword(password);
                                            preferences.setMobileVerifyType("auto");

                                            final String accessToken = jsonObject.getString("access_token");
                                            final String refreshToken = jsonObject.getString("refresh_token");
                                            preferences.setAccessToken(accessToken);
                                            preferences.setRefreshToken(refreshToken);
                                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            // apply() writes in the background and reports no
                                            // failure; the flag goes to the default
                                            // SharedPreferences.
                                            editor.putBoolean("FCMRefresh", true);
                                            editor.apply();
                                            // The phone number is passed as the userName argument,
                                            // so the profile request and its header encryption are
                                            // keyed by the number; the token argument is the fixed
                                            // string shown.
                                            UpdateFCMToken("xyz", accountNumber, password, phoneNumber);
                                        } else {
                                            // Hands over to SMS code entry with the number under
                                            // the "phonenumber" extra, then closes this screen;
                                            // the cast requires context to be an Activity,
                                            // otherwise the ClassCastException is caught and only
                                            // logged after the new screen has already started.
                                            Intent intent = new Intent(context, VerifyPhoneNumber.class);
                                            intent.putExtra("phonenumber", phoneNumber);
                                            context.startActivity(intent);
                                            ((Activity) context).finish();
                                        }
                                    } else {
                                        // A refusal shows the server's own error text; if the
                                        // reply has no "error" key, getString throws, no popup
                                        // appears and the progress bar stays visible.
                                        new CustomDisplay(context, context.getResources().getString(R.string.error),
                                                jsonObject.getString("error")).ErrorPopUp();
                                        progressBar.setVisibility(View.GONE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Reached when no HTTP response arrived at all; an error status from the
                        // server goes to onResponse instead.
                        progressBar.setVisibility(View.GONE);
                        new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error),
                                context.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            progressBar.setVisibility(View.GONE);
            new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error),
                    context.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
        }
        return str[0];
    }

    /**
     * Asks the server to verify the number without an SMS code, using the same header-building
     * client as SendSms and the fixed mode argument "AutoMobile". On a true status it stores the
     * returned tokens and continues with UpdateFCMToken. Every failure, including a false status,
     * shows the generic network error popup rather than a server message, and progressBar is never
     * used, so any constructor works.
     */
    public void verifyAutoMobile() {

        InternetConnection connection = new InternetConnection(context);
        final CustomPreferences preferences = new CustomPreferences(context);
        if (connection.isConnectingToInternet()) {
            try {
                final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
                final HeaderEncryption headerEncryption = new HeaderEncryption(preferences);
                headerEncryption.setAES(phoneNumber, "" + HDSupport.COUNTRY_CODE);

                final String encodedHeader = Base64.encodeToString(preferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);

                OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                        .addInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                return chain.proceed(chain.request().newBuilder()
                                        .header("API-KEY", "" + encodedHeader)
                                        .header("X-API-Key", "" + HDSupport.HEADER_X_API_KEY).build());
                            }
                        })
                        .addInterceptor(loggingInterceptor)
                        .build();
                Retrofit retrofit = new Retrofit.Builder().baseUrl(HDSupport.https + preferences.getAPIDomain())
                        .client(okHttpClient)
                        .build();
                APIService api = retrofit.create(APIService.class);
                final Call<ResponseBody> call = api.getSmsVerify(preferences.getAPIStage(), phoneNumber, "AutoMobile");
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                        String res = "NULL";
                        // As in SendSms, a null body from a non-2xx reply becomes the empty string
                        // and triggers the error popup.
                        try {
                            res = new String(response.body().bytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                            res = "";
                        } catch (NullPointerException err) {
                            res = "";
                        }
                        try {
                            if (TextUtils.isEmpty(res)) {
                                new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error),
                                        context.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
                            } else {
                                try {
                                    final JSONObject jsonObject = new JSONObject(res);
                                    String status = jsonObject.getString("status");
                                    if (status.equalsIgnoreCase("true")) {
                                        // The password is not stored at this point; UpdateFCMToken
                                        // saves it once the profile call succeeds.
                                        final String accountNumber = jsonObject.getString("account_id");
                                        final String password = jsonObject.getString("password");
                                        final String accessToken = jsonObject.getString("access_token");
                                        final String refreshToken = jsonObject.getString("refresh_token");
                                        preferences.setAccessToken(accessToken);
                                        preferences.setRefreshToken(refreshToken);
                                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putBoolean("FCMRefresh", true);
                                        editor.apply();
                                        UpdateFCMToken("xyz", accountNumber, password, phoneNumber);

                                    } else {
                                        new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error),
                                                context.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, @NonNull Throwable error) {
                        new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error),
                                context.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
                    }
                });
            } catch (
                    Exception ex) {
                ex.printStackTrace();
            }

        } else {
            new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error),
                    context.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
        }

    }

    /**
     * Sends the token, account number, password, device serial and country code in a profile
     * request authenticated with the stored access token. A 400 or 401 triggers a token refresh
     * instead of parsing. On a true status it writes country code, API domain, password, user name
     * and account number into CustomPreferences and then fetches service credentials, wiping
     * stored data first when HDSupport.strPortOption is set. Any other reply, and any network
     * failure, produces no popup.
     */
    public void UpdateFCMToken(String token, final String accountNumber, final String password, final String userName) {
        final CustomPreferences preferences = new CustomPreferences(context);
        final CustomPreferences authPreferences = new CustomPreferences(context);
        InternetConnection connection = new InternetConnection(context);
        if (connection.isConnectingToInternet()) {
            try {
                final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                final HeaderEncryption headerEncryption = new HeaderEncryption(authPreferences);
                headerEncryption.setAES(userName, "" + HDSupport.COUNTRY_CODE);
                final String encodedHeader = Base64.encodeToString(authPreferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);
                OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                        .addInterceptor(new Interceptor() {
                            @Override
                            public okhttp3.Response intercept(Chain chain) throws IOException {
                                // getAccessToken is read inside intercept, so the request carries
                                // whatever token is stored when it goes out, such as the one the
                                // caller saved just before.
                                return chain.proceed(chain.request().newBuilder()
                                        .header("Authorization", "Bearer " + authPreferences.getAccessToken())
                                        .header("API-KEY", "" + encodedHeader)
                                        .header("X-API-Key", "" + HDSupport.HEADER_X_API_KEY).build());
                            }
                        })
                        .build();
                // Stored before the request is sent, so it is kept whether or not the profile call
                // succeeds.
                authPreferences.setUserName(userName);
                Retrofit retrofit = new Retrofit.Builder().baseUrl(HDSupport.https + authPreferences.getAPIDomain())
                        .client(okHttpClient)
                        .build();

                APIService api = retrofit.create(APIService.class);
                final Call<ResponseBody> call = api.getProfile(authPreferences.getAPIStage(), userName, Build.SERIAL, "" + HDSupport.COUNTRY_CODE, accountNumber, token, "android", password);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        // The profile request is not sent again from here after the refresh, so
                        // the account values below are not written on this path.
                        if (response.code() == 400 || response.code() == 401) {
                            new RefreshToken(authPreferences, context).RefreshToken();
                        } else {
                            // res stays "NULL" if reading fails: a 500 reply has a null body, the
                            // NullPointerException is swallowed, and "NULL" then fails JSON
                            // parsing below, so nothing is saved and no message is shown.
                            String res = "NULL";
                            try {
                                res = new String(response.body().bytes());
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (NullPointerException err) {
                            }
                            // Read before any clearing so the same domain and country code can be
                            // written back after ClearPrefStores and ClearAccount have run.
                            final String apiDomain = authPreferences.getAPIDomain();
                            final String countryCode = "" + HDSupport.COUNTRY_CODE;

                            if (!TextUtils.isEmpty(res)) {
                                try {
                                    final JSONObject jsonObject = new JSONObject(res);
                                    String status = jsonObject.getString("status");
                                    // "error" is required even on success: a reply such as
                                    // {"status":"true"} without it throws JSONException here and
                                    // nothing is saved.
                                    String error = jsonObject.getString("error");
                                    if (status.equalsIgnoreCase("true")) {
                                        // When strPortOption is set, stored preferences, the
                                        // account and the data behind ClearPreferenceForStripe are
                                        // cleared first; both branches then write the same five
                                        // values before fetching service credentials.
                                        if (HDSupport.strPortOption != null) {
                                            authPreferences.ClearPrefStores();
                                            ClearAccount cs = new ClearAccount(context, libPreferences);
                                            cs.ClearAccount();
                                            cs.ClearPreferenceForStripe();
                                            authPreferences.setCountryCode(countryCode);
                                            authPreferences.setAPIDomain(apiDomain);
                                            authPreferences.setPassword(password);
                                            authPreferences.setUserName(userName);
                                            authPreferences.setAccountNumber(accountNumber);
                                            ServiceApiCredentials credentials = new ServiceApiCredentials(context, libPreferences);
                                            credentials.getServiceCredentials();
                                        } else {
                                            authPreferences.setCountryCode(countryCode);
                                            authPreferences.setAPIDomain(apiDomain);
                                            authPreferences.setPassword(password);
                                            authPreferences.setUserName(userName);
                                            authPreferences.setAccountNumber(accountNumber);
                                            ServiceApiCredentials credentials = new ServiceApiCredentials(context, libPreferences);
                                            credentials.getServiceCredentials();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // Network failures of the profile call are ignored, with no popup and no
                    // retry.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }
}
