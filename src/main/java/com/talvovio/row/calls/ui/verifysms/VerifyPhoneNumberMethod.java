/*
 * Runs phone-number verification against a remote API in two ways, by SMS code and by missed call,
 * plus a follow-up registration call. Each public method checks connectivity, builds its own
 * OkHttp client and Retrofit instance, and enqueues one asynchronous request. The JSON reply is
 * handled in a callback, so every method returns before the server answers. Results go into
 * CustomPreferences, into the static key and otp_start fields, and into static fields of
 * VerifyPhoneNumber. SendMissCall must succeed before verifyMissCall, which builds its OTP and
 * api_key from those static fields. On success, verifySMS stores tokens and then calls
 * UpdateFCMToken, which relies on them.
 */
package com.talvovio.row.calls.ui.verifysms;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.talvovio.row.calls.utils.CustomDisplay;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 * Instance fields carry the inputs given to a constructor. key and otp_start are static, so they
 * outlive the instance that filled them and are read by whichever instance later calls
 * verifyMissCall.
 */
public class VerifyPhoneNumberMethod {
    String phoneNumber, otp;
    String requestType;
    Context context;
    ProgressBar progressBar;
    /**
     * Set from the api_key field of a successful SendMissCall reply and appended as the api_key
     * parameter in verifyMissCall's URL; it stays empty until such a reply arrives.
     */
    public static String key="";
    /**
     * Set from otp_start of the same reply; verifyMissCall places it directly before the
     * user-entered otp, so otp_start "12" and otp "3456" are sent as missCallOTP=123456.
     */
    public static String otp_start="";

    /**
     * Passed to ClearAccount when a porting verification or a porting registration wipes the
     * stored account.
     */
    hdLibPreferences libPreferences=hdLibPreferences.instance();

    /**
     * Used for the request-sending steps; requestType is only read by SendMissCall, where it
     * becomes the requestType query parameter, and otp stays null with this constructor.
     */
    public VerifyPhoneNumberMethod(Context context, String strPhoneNumber, String strRequestType, ProgressBar progressBar) {
        this.context = context;
        this.phoneNumber = strPhoneNumber;
        this.requestType = strRequestType;
        this.progressBar = progressBar;
    }

    /**
     * Used for the verification steps, which send otp; requestType is left null with this
     * constructor.
     */
    public VerifyPhoneNumberMethod(Context context, String strPhoneNumber, String sms_otp, boolean isPassword, ProgressBar progressBar) {
        this.context = context;
        this.phoneNumber = strPhoneNumber;
        this.otp = sms_otp;
        this.progressBar = progressBar;
    }

    /**
     * Asks the server to resend an SMS code to phoneNumber through getReSendSms, with API-KEY and
     * X-API-Key headers on the request. The returned string is the empty starting value of
     * valueToReturn, because the callback does not write to it; any outcome is handled inside the
     * callback.
     */
    public String SendSms() {
        final String[] valueToReturn = {""};
        InternetConnection cd = new InternetConnection(context);
        final CustomPreferences customPreferences = new CustomPreferences(context);
        // Without connectivity no request is built and the error popup is shown at once.
        if (cd.isConnectingToInternet()) {
            try {
                HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

                final HeaderEncryption encryption = new HeaderEncryption(customPreferences);
                // setAES runs first with the phone number and country code, and the header value
                // is read from customPreferences only after that.
                encryption.setAES(phoneNumber,HDSupport.COUNTRY_CODE+"");
                // NO_WRAP keeps the Base64 text on one line; OkHttp rejects header values that
                // contain a newline.
                final String apiKey =  Base64.encodeToString(customPreferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);
                OkHttpClient client = new OkHttpClient().newBuilder().addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        // The interceptor adds both keys to every request sent through this
                        // client; header() replaces any value already set under the same name.
                        Request request = chain.request().newBuilder()
                                .header("API-KEY",apiKey+"")
                                .header("X-API-Key", HDSupport.HEADER_X_API_KEY+"")
                                .build();
                        return chain.proceed(request);
                    }
                }).build();

                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(HDSupport.https +customPreferences.getAPIDomain())
                        .client(client)
                        .build();
                // getReSendSms takes the API stage from preferences as well as the number; the
                // call is only enqueued, so nothing after this point waits for the reply.
                Call<ResponseBody> loginCall = retrofit.create(APIService.class).getReSendSms(customPreferences.getAPIStage(), phoneNumber);
                // Retrofit on Android delivers these callbacks on the main thread, which is why
                // they can show popups directly.
                loginCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                        String responseStr = "NULL";
                        try {
                            // Retrofit gives a null body for non-2xx responses, so a server error
                            // takes the NullPointerException path, becomes an empty string and
                            // shows the connection error popup below.
                            responseStr = new String(response.body().bytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                            responseStr = "";
                        } catch (NullPointerException e) {
                            responseStr = "";
                        }
                        try {
                            if (TextUtils.isEmpty(responseStr)) {
                                new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
                            } else {
                                try {
                                    // Only checks that the reply parses and carries a status;
                                    // neither value changes any state here, and a malformed reply
                                    // is printed without a popup.
                                    JSONObject jsonObject = new JSONObject(responseStr);
                                    jsonObject.getString("status");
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
                        // Transport failures such as a timeout or an unreachable host show the
                        // same popup as an empty body.
                        new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
                    }
                });
            } catch (Exception e) {
                // An exception while building the client or the call, for example a domain that
                // Retrofit cannot parse as a URL, is printed here and no popup appears.
                e.printStackTrace();
            }
        } else {
            new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
        }
        return valueToReturn[0];
    }

    /**
     * Submits otp for phoneNumber through getSmsVerify. On status true it stores the account id
     * and both tokens, sets FCMRefresh in the default shared preferences and hands off to
     * UpdateFCMToken. On any other status it clears and re-enables the OTP field, hides the
     * progress bar and shows a failure dialog.
     */
    public void verifySMS() {
        InternetConnection cd = new InternetConnection(context);
        final CustomPreferences customPreferences = new CustomPreferences(context);
        if (cd.isConnectingToInternet()) {
            try {

                HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                // Level NONE means this added logging interceptor records nothing.
                interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

                final HeaderEncryption encryption = new HeaderEncryption(customPreferences);
                encryption.setAES(phoneNumber,HDSupport.COUNTRY_CODE+"");
                final String apiKey =  Base64.encodeToString(customPreferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);
                OkHttpClient client = new OkHttpClient().newBuilder().addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request().newBuilder()
                                .header("API-KEY",apiKey+"")
                                .header("X-API-Key", HDSupport.HEADER_X_API_KEY+"")
                                .build();
                        return chain.proceed(request);
                    }
                }).addInterceptor(interceptor).build();

                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(HDSupport.https +customPreferences.getAPIDomain())
                        .client(client)
                        .build();

                // Both the number and otp are sent; otp is filled only by the second constructor.
                Call<ResponseBody> loginCall = retrofit.create(APIService.class).getSmsVerify(customPreferences.getAPIStage(), phoneNumber,otp);
                loginCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                        String responseStr = "NULL";
                        try {
                            // A read error or a null body hides the progress bar here and then
                            // falls into the empty-string branch below, which shows the popup and
                            // clears blockBack.
                            responseStr = new String(response.body().bytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            responseStr = "";
                        } catch (NullPointerException e) {
                            progressBar.setVisibility(View.GONE);
                            responseStr = "";
                        }
                        try {
                            if (TextUtils.isEmpty(responseStr)) {
                                new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
                                progressBar.setVisibility(View.GONE);
                                // blockBack is reset on each failure path of this method that
                                // reaches the UI: an empty body, a status other than true, and
                                // onFailure.
                                VerifyPhoneNumber.blockBack = false;
                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseStr);

                                    String status = jsonObject.getString("status");
                                    // status is compared as text ignoring case, so "true" and
                                    // "TRUE" both count; a JSON boolean true also matches because
                                    // getString converts it to "true".
                                    if (status.equalsIgnoreCase("true")) {
                                        // getString throws if account_id, password, access_token
                                        // or refresh_token is missing, and the catch below only
                                        // prints it. For example, if access_token is absent, the
                                        // account id is already stored but no tokens are, and no
                                        // popup appears.
                                        String account_id = jsonObject.getString("account_id");
                                        String strPwd = jsonObject.getString("password");
                                        customPreferences.setAccountNumber(account_id);

                                        String access_token = jsonObject.getString("access_token");
                                        String refresh_token = jsonObject.getString("refresh_token");

                                        // The tokens must be saved before UpdateFCMToken runs,
                                        // because its interceptor reads the access token from
                                        // preferences when it builds the Authorization header.
                                        customPreferences.setAccessToken(access_token);
                                        customPreferences.setRefreshToken(refresh_token);
                                        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                                        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
                                        // apply writes asynchronously; FCMRefresh is not read
                                        // anywhere in this class.
                                        editor.putBoolean("FCMRefresh", true);
                                        editor.apply();
                                        // Hands the account id and password from the reply to
                                        // UpdateFCMToken, which sends them with the profile
                                        // request and stores them on success.
                                        UpdateFCMToken("xyz",account_id,strPwd,phoneNumber);
                                    } else {
                                        // otpEditText and blockBack are static members of
                                        // VerifyPhoneNumber, so this reaches the screen without
                                        // holding a reference to it.
                                        VerifyPhoneNumber.otpEditText.setText("");
                                        VerifyPhoneNumber.otpEditText.setEnabled(true);
                                        VerifyPhoneNumber.blockBack = false;
                                        progressBar.setVisibility(View.GONE);
                                        final Dialog dialog = new Dialog(context);
                                        // Android requires requestWindowFeature before
                                        // setContentView, otherwise it throws.
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.colin_common_dialog);
                                        // The system-bar flag and setStatusBarColor exist only
                                        // from API 21, hence the version check.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.colorStatus));
                                        }
                                        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_bg));
                                        // MATCH_PARENT in both directions makes the dialog window
                                        // fill the screen, with dialog_bg as its background.
                                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                                        TextView txtHead = (TextView) dialog.findViewById(R.id.txtHeading);
                                        txtHead.setText(context.getResources().getString(R.string.verification_failed));
                                        // Touches outside do not dismiss the dialog; the OK button
                                        // closes it, and back still cancels it because
                                        // setCancelable is left at its default.
                                        dialog.setCanceledOnTouchOutside(false);

                                        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
                                        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                                        txtMessage.setText(context.getResources().getString(R.string.enter_verification));
                                        btnOk.setText(context.getResources().getString(R.string.ok));
                                        btnOk.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                                        dialog.show();

                                    }

                                } catch (JSONException e) {
                                    // A parse error here is only printed, so the progress bar
                                    // stays visible and blockBack keeps its value.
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
                    public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                        // A network failure undoes the in-progress UI state before the popup is
                        // shown.
                        progressBar.setVisibility(View.GONE);
                        VerifyPhoneNumber.blockBack = false;
                        new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // On this offline path the progress bar is hidden but blockBack is not touched.
            progressBar.setVisibility(View.GONE);
            new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
        }
    }

    /**
     * Asks the server to start missed-call verification for phoneNumber with the constructor's
     * requestType. No API-KEY headers are added here. Instead, the full target URL is built as a
     * string, Base64-encoded and passed as a single parameter to initRequestWithParam. A status
     * true reply fills the static key and otp_start that verifyMissCall needs.
     */
    public void SendMissCall() {
        InternetConnection cd = new InternetConnection(context);
        final CustomPreferences customPreferences = new CustomPreferences(context);
        if (cd.isConnectingToInternet()) {
            try {
                HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

                // The client carries only the logging interceptor, at BASIC level.
                OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(HDSupport.https +customPreferences.getAPIDomain())
                        .client(client)
                        .build();

                // The target URL uses getDomainurl, not the getAPIDomain used for the Retrofit
                // base URL, and the values are concatenated as they are, with no URL encoding.
                String url = HDSupport.https +customPreferences.getDomainurl()+ HDSupport.send_sms+"mobileNumber="+
                        phoneNumber+"&requestType="+requestType;

                // UTF-8 is always available on Java platforms, so the catch is not expected to
                // run; the empty array only keeps the variable assigned.
                byte[] dataConversion = new byte[0];
                try {
                    dataConversion = url.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Base64.DEFAULT inserts a line break every 76 output characters and one at the
                // end, unlike the NO_WRAP used for headers, and the string passed on keeps those
                // breaks.
                String base64Convert = Base64.encodeToString(dataConversion, Base64.DEFAULT);

                retrofit2.Call<ResponseBody> loginCall = retrofit.create(APIService.class).initRequestWithParam(base64Convert);
                loginCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                        String responseStr = "NULL";
                        try {
                            responseStr = new String(response.body().bytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                            responseStr = "";
                        } catch (NullPointerException e) {
                            responseStr = "";
                        }
                        try {
                            if (TextUtils.isEmpty(responseStr)) {

                                new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseStr);

                                    String status = jsonObject.getString("status");
                                    // Only status true updates key and otp_start. Any other
                                    // status, an empty body or a parse error leaves the earlier
                                    // values in place, so a later verifyMissCall uses whatever was
                                    // stored before.
                                    if (status.equalsIgnoreCase("true")) {

                                        // A missing api_key or otp_start throws here; if api_key
                                        // was read but otp_start is missing, key is already
                                        // updated while otp_start keeps its old value.
                                        key = jsonObject.getString("api_key");
                                        otp_start = jsonObject.getString("otp_start");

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
                    public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                        new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
        }
    }

    /**
     * Submits the missed-call OTP. When HDSupport.strPortOption is set, it sends a portingVerify
     * request that also carries the stored user name as fromMobileNumber; otherwise it sends a
     * plain verify request. On success the account id, country code and user name are stored and
     * ServiceApiCredentials fetches the service credentials. The porting branch clears the stored
     * account first.
     */
    public void verifyMissCall() {
        InternetConnection cd = new InternetConnection(context);
        final CustomPreferences customPreferences = new CustomPreferences(context);
        if (cd.isConnectingToInternet()) {
            try {
                HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

                OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(HDSupport.https +customPreferences.getAPIDomain())
                        .client(client)
                        .build();

                String url="";
                // strPortOption is only checked against null; its value does not enter the URL.
                if (HDSupport.strPortOption != null) {
                    // With otp_start "12", otp "3456" and key "k", the URL ends in
                    // missCallOTP=123456&api_key=k; fromMobileNumber is the user name currently in
                    // preferences, read before anything is changed.
                    url = HDSupport.https +customPreferences.getDomainurl()+ HDSupport.send_sms+"fromMobileNumber="+customPreferences.getUserName()+"&mobileNumber="+
                            phoneNumber+"&requestType=portingVerify&missCallOTP="+otp_start+otp+"&api_key="+key;
                }else {
                    url = HDSupport.https +customPreferences.getDomainurl()+ HDSupport.send_sms+"mobileNumber="+
                            phoneNumber+"&requestType=verify&missCallOTP="+otp_start+otp+"&api_key="+key;
                }

                byte[] dataConversion = new byte[0];
                try {
                    dataConversion = url.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Encoded in the same way as in SendMissCall.
                String base64Convert = Base64.encodeToString(dataConversion, Base64.DEFAULT);

                retrofit2.Call<ResponseBody> loginCall = retrofit.create(APIService.class).initRequestWithParam(base64Convert);
                loginCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                        String responseStr = "NULL";
                        try {
                            responseStr = new String(response.body().bytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                            responseStr = "";
                        } catch (NullPointerException e) {
                            responseStr = "";
                        }
                        try {
                            if (TextUtils.isEmpty(responseStr)) {
                                new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseStr);
                                    String status = jsonObject.getString("status");
                                    if (status.equalsIgnoreCase("true")) {
                                        // strPortOption is checked again when the reply arrives,
                                        // so a change between sending and the reply switches the
                                        // branch taken.
                                        if (HDSupport.strPortOption != null) {
                                            // Porting wipes the stored preferences and the account
                                            // through ClearPrefStores and ClearAccount's two
                                            // methods before the new values are written, so the
                                            // writes below must stay after these clears.
                                            customPreferences.ClearPrefStores();
                                            ClearAccount clearAccount = new ClearAccount(context,libPreferences);
                                            clearAccount.ClearAccount();
                                            clearAccount.ClearPreferenceForStripe();

                                            customPreferences.setAccountNumber(jsonObject.getString("account_id"));
                                            customPreferences.setCountryCode(HDSupport.COUNTRY_CODE+"");
                                            customPreferences.setUserName(phoneNumber);
                                            ServiceApiCredentials serviceApiCustomPreferences = new ServiceApiCredentials(context);
                                            // In both branches this runs last, after the new
                                            // account id, country code and user name are in
                                            // preferences.
                                            serviceApiCustomPreferences.getServiceCredentials();
                                        } else {
                                            customPreferences.setAccountNumber(jsonObject.getString("account_id"));
                                            customPreferences.setCountryCode(HDSupport.COUNTRY_CODE+"");
                                            customPreferences.setUserName(phoneNumber);
                                            ServiceApiCredentials serviceApiCustomPreferences = new ServiceApiCredentials(context);
                                            serviceApiCustomPreferences.getServiceCredentials();
                                        }
                                    } else {
                                        // The same failure dialog as in verifySMS; unlike there,
                                        // the OTP field and blockBack are not reset.
                                        final Dialog dialog = new Dialog(context);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.colin_common_dialog);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.colorStatus));
                                        }
                                        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_bg));
                                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                                        TextView txtHead = (TextView) dialog.findViewById(R.id.txtHeading);
                                        txtHead.setText(context.getResources().getString(R.string.verification_failed));
                                        dialog.setCanceledOnTouchOutside(false);

                                        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
                                        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                                        txtMessage.setText(context.getResources().getString(R.string.enter_verification));
                                        btnOk.setText(context.getResources().getString(R.string.ok));
                                        btnOk.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                                        dialog.show();
                                    }
                                } catch (JSONException e) {
                                    // A reply with status true but no account_id throws on
                                    // getString; in the porting branch that happens after the
                                    // wipe, which leaves preferences cleared.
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
                    public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                        new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            new CustomDisplay(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
        }
    }

    /**
     * Registers the device with the account through getProfile. It sends the number, the device
     * serial, the country code, the account id, the token, the string android and the password,
     * with a bearer token from preferences. On status true it stores the credentials and fetches
     * service credentials. A 400 or 401 reply starts a token refresh instead.
     */
    public void UpdateFCMToken(final String token, final String account_id, final String password, final String destination_number) {
        final CustomPreferences customPreferences = new CustomPreferences(context);
        final CustomPreferences userPrefs = new CustomPreferences(context);

        InternetConnection cd = new InternetConnection(context);
        if (cd.isConnectingToInternet()) {
            try {
                // The user name is stored before the request, so it is set even if the
                // registration fails later.
                userPrefs.setUserName(destination_number);
                HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

                final HeaderEncryption encryption = new HeaderEncryption(userPrefs);
                encryption.setAES(destination_number,HDSupport.COUNTRY_CODE+"");
                final String apiKey =  Base64.encodeToString(userPrefs.getEncryptionHeader().getBytes(), Base64.NO_WRAP);
                OkHttpClient client = new OkHttpClient().newBuilder().addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        // The Authorization value is read from preferences each time a request
                        // passes through, so it uses the access token that verifySMS stored just
                        // before the call.
                        Request request = chain.request().newBuilder()
                                .header("Authorization","Bearer "+userPrefs.getAccessToken())
                                .header("API-KEY",apiKey+"")
                                .header("X-API-Key", HDSupport.HEADER_X_API_KEY+"")
                                .build();
                        return chain.proceed(request);
                    }
                }).build();
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(HDSupport.https +userPrefs.getAPIDomain())
                        .client(client)
                        .build();
                Call<ResponseBody> loginCall = retrofit.create(APIService.class).getProfile(userPrefs.getAPIStage(), destination_number, Build.SERIAL, HDSupport.COUNTRY_CODE + "", account_id, token, "android", password);
                loginCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {

                        // Both 400 and 401 go to RefreshToken; on that path the body is not read
                        // and none of the storing below runs.
                        if (response.code()==400||response.code()==401) {

                            RefreshToken refreshToken=new RefreshToken(userPrefs,context);
                            refreshToken.RefreshToken();

                        }else {
                            // Unlike the other methods, read errors leave "NULL" rather than an
                            // empty string, so the reply still goes to the parser, fails as not
                            // being a JSON object and is only printed.
                            String responseStr = "NULL";
                            try {

                                responseStr = new String(response.body().bytes());
                            } catch (IOException e) {
                                e.printStackTrace();
                                responseStr = "NULL";
                            } catch (NullPointerException e) {
                                responseStr = "NULL";
                            }

                            // Domain and country code are captured before any clearing so they can
                            // be written back after ClearPrefStores in the porting branch.
                            String domain = userPrefs.getAPIDomain();
                            String countryCode = HDSupport.COUNTRY_CODE + "";
                            if (!TextUtils.isEmpty(responseStr)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseStr);

                                    String status = jsonObject.getString("status");
                                    // getString throws when error is absent, so a success reply
                                    // without an error field goes to the catch and stores nothing.
                                    String message = jsonObject.getString("error");
                                    if (status.equalsIgnoreCase("true")) {

                                        // Porting clears the stored data first and then restores
                                        // the country code, domain, password, user name and
                                        // account id; the other branch writes the same values
                                        // without clearing.
                                        if (HDSupport.strPortOption != null) {
                                            userPrefs.ClearPrefStores();
                                            ClearAccount clearAccount = new ClearAccount(context,libPreferences);
                                            clearAccount.ClearAccount();
                                            clearAccount.ClearPreferenceForStripe();

                                            userPrefs.setCountryCode(countryCode);
                                            userPrefs.setAPIDomain(domain);
                                            userPrefs.setPassword(password);
                                            userPrefs.setUserName(destination_number);
                                            userPrefs.setAccountNumber(account_id);
                                            ServiceApiCredentials serviceApiCustomPreferences = new ServiceApiCredentials(context);
                                            serviceApiCustomPreferences.getServiceCredentials();
                                        } else {
                                            userPrefs.setCountryCode(countryCode);
                                            userPrefs.setAPIDomain(domain);
                                            userPrefs.setPassword(password);
                                            userPrefs.setUserName(destination_number);
                                            userPrefs.setAccountNumber(account_id);
                                            ServiceApiCredentials serviceApiCustomPreferences = new ServiceApiCredentials(context);
                                            serviceApiCustomPreferences.getServiceCredentials();
                                        }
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
            } catch (Exception e) {
                // A failure while building the client or the call is printed, and nothing is
                // stored beyond the user name set above.
                e.printStackTrace();
            }
        }
    }
}
