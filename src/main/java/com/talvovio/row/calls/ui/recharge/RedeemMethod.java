/*
 * Sends a recharge code, or a voucher code with its pin, to a server through Retrofit and reports
 * the outcome with full-screen dialogs or toasts. Each of the three request methods shows a
 * progress bar, queues one asynchronous call, then dismisses the bar and branches on the "status"
 * field of the JSON reply. Redeem uses a default client and sends the code Base64-encoded. The two
 * voucher methods build a client whose interceptor adds authorization and API key headers, and
 * they treat HTTP 400 and 401 as a cue to run RefreshToken. Several paths cast the stored context
 * to Activity, so callers must pass an Activity.
 */
package com.talvovio.row.calls.ui.recharge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvovio.row.calls.R;
import com.talvovio.row.calls.Service.HeaderEncryption;
import com.talvovio.row.calls.Service.RefreshToken;
import com.talvovio.row.calls.data.networks.APIService;
import com.talvovio.row.calls.tinkerSupport.CustomPreferences;
import com.talvovio.row.calls.tinkerSupport.HDSupport;
import com.talvovio.row.calls.utils.InternetConnection;
import com.talvovio.row.calls.ui.home.GetAccountBalanceMethod;
import com.talvovio.row.calls.utils.CustomDisplay;
import com.talvovio.row.calls.utils.CustomProgressBar;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Holds the inputs for one redeem or voucher request; the fields are set once by the constructor,
 * and only progressBar changes afterwards.
 */
public class RedeemMethod {
    /**
     * Cast to Activity for finish() and setResult(), so any other Context type fails with
     * ClassCastException on those paths.
     */
    Context context;
    /**
     * Used as the Retrofit base URL; Retrofit rejects a URL it cannot parse, and the surrounding
     * catch in each method absorbs that exception.
     */
    String baseUrl;
    /**
     * Sent Base64-encoded by Redeem, but passed unchanged as a call argument by the voucher
     * methods.
     */
    String redeemCode;
    /**
     * Replaced at the start of every request; the callbacks dismiss whichever bar this field holds
     * when they run, so two overlapping requests on one instance share the latest bar.
     */
    CustomProgressBar progressBar;
    CustomPreferences preferences;
    /**
     * Read only by the two voucher methods; Redeem ignores it.
     */
    String voucherPin;
    /**
     * Only read when a failure popup is built from Redeem or RedeemVoucher. It decides whether
     * pressing OK on that popup also finishes the activity.
     */
    boolean finishOnClose = false;

    /**
     * Only stores its arguments; nothing is sent until one of the request methods is called.
     */
    public RedeemMethod(Context context, String baseUrl , String redeemCode ,String voucherpin, CustomPreferences preferences,boolean finishOnClose)
    {
        this.context =context;
        this.baseUrl = baseUrl;
        this.redeemCode = redeemCode;
        this.voucherPin = voucherpin;
        this.preferences = preferences;
        this.finishOnClose = finishOnClose;

    }

    /**
     * Shows the progress bar, encodes redeemCode and queues the request; the result arrives later
     * on the callback, so this method returns before any dialog appears.
     */
    public void Redeem(){

        // Created before the try block so that both callbacks can dismiss it.
        progressBar = new CustomProgressBar(context);
        progressBar.ProgressBarShow();

        try {
            // No client is set, so Retrofit uses a plain OkHttpClient and none of the voucher
            // headers are added here.
            Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).build();

            // Stays empty only if UTF-8 were unsupported, which the Java platform rules out, so
            // the encoded value then comes from the real code bytes.
            byte[] bytesencoded = new byte[0];
            try {
                bytesencoded = redeemCode.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Base64.DEFAULT appends a line break and wraps long output; for example, the code
            // "1234" gives 4 bytes, encoded as "MTIzNA==" followed by a newline, and that newline
            // is part of what is sent.
            String b64code = Base64.encodeToString(bytesencoded, Base64.DEFAULT);

            APIService service = retrofit.create(APIService.class);
            Call<ResponseBody> responseBodyCall = service.initRequestWithParam(b64code);
            // enqueue runs the call off the main thread; on Android, Retrofit delivers both
            // callbacks on the main thread, so building dialogs inside them is allowed.
            responseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                    // The default "NULL" is not empty. If the body cannot be read, or body() is
                    // null as Retrofit returns for non-2xx replies, the text below fails JSON
                    // parsing, and the catch at 159 then leaves the user with only the progress
                    // bar dismissed.
                    String responseString = "NULL";
                    try {
                        // new String(byte[]) uses the platform default charset, which is UTF-8 on
                        // Android.
                        responseString = new String(response.body().bytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                        responseString = "NULL";
                    }catch (NullPointerException e){

                    }

                    try {
                        // True only for a successful reply with a zero-length body; this is the
                        // one response path in Redeem that closes the activity.
                        if (TextUtils.isEmpty(responseString)) {
                            progressBar.ProgressBarDismiss();
                            CustomDisplay customDisplayColorPrimary = new CustomDisplay(context,"Please try again",0);
                            customDisplayColorPrimary.displayCustomToastColorPrimary();
                            ((Activity)context).finish();
                        }else {
                            // Dismissed before parsing, so a parse error below never leaves the
                            // bar showing.
                            progressBar.ProgressBarDismiss();
                            String errorMessage = "";
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(responseString);
                                // getString throws JSONException when "status" is missing; the
                                // catch at 159 only prints it, and no dialog is shown.
                                String status = jsonObject.getString("status");
                                // The match is exact and case-sensitive. Any status other than
                                // "success" or "Failed" produces no message at all.
                                if (status.equals("success")) {
                                    // On success, the server's "errorMessage" field holds the text
                                    // shown to the user.
                                    errorMessage = jsonObject.getString("errorMessage");
                                    Dialog dialog = new Dialog(context);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.colin_common_dialog);
                                    // setStatusBarColor exists only from API 21, and the status
                                    // bar colour applies only when the window draws the system bar
                                    // background, so both calls sit under this version check.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                    {
                                        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                        dialog.getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.colorStatus));
                                    }

                                    dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_bg));
                                    // MATCH_PARENT in both directions makes the dialog fill the
                                    // screen; the layout's own background comes from dialog_bg.
                                    dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                    TextView heading = (TextView) dialog.findViewById(R.id.txtHeading);
                                    heading.setText(context.getResources().getString(R.string.success));
                                    TextView message = (TextView) dialog.findViewById(R.id.txtMessage);
                                    Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                                    message.setText(errorMessage);
                                    btnOk.setText(context.getResources().getString(R.string.ok));
                                    // OK closes the dialog, then fetches the balance if a
                                    // connection is available; when offline, it shows the network
                                    // popup, whose button finishes the activity.
                                    btnOk.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();

                                            if (new InternetConnection(context).isConnectingToInternet()) {
                                                GetAccountBalanceMethod balanceMethod = new GetAccountBalanceMethod(context,preferences);
                                                balanceMethod.getBalance();
                                            } else {
                                                String title = context.getResources().getString(R.string.network_connection_error);
                                                String body = context.getResources().getString(R.string.network_connection_error_mgs);
                                                networkErrorPopup(title, body);
                                            }

                                        }
                                    });
                                    dialog.show();
                                } else {
                                    // Redeem expects "Failed" with a capital F, unlike the
                                    // lowercase "false" used by the voucher methods.
                                    if (status.equals("Failed")) {
                                        errorMessage = jsonObject.getString("errorMessage");
                                        // Whether OK on the failure popup also closes the screen
                                        // comes from the flag given to the constructor.
                                        errorPopup(errorMessage,finishOnClose,context.getResources().getString(R.string.recharge));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                    // Reached on transport errors such as no connection or a timeout; unlike the
                    // empty-body case, the activity stays open so the user can retry.
                    progressBar.ProgressBarDismiss();
                    CustomDisplay customDisplayColorPrimary = new CustomDisplay(context,"Please try again",0);
                    customDisplayColorPrimary.displayCustomToastColorPrimary();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends redeemCode and voucherPin with auth headers, then shows a success dialog that returns
     * result code 2 to the caller, or a failure popup.
     */
    public void RedeemVoucher(){

        progressBar = new CustomProgressBar(context);
        progressBar.ProgressBarShow();

        try {

            HttpLoggingInterceptor interceptor=new HttpLoggingInterceptor();
            // Headers carry the bearer token and API key, so nothing is logged
            interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            // Order matters: setAESValue runs before the encryption header is read from
            // preferences on the next line.
            HeaderEncryption headerEncryption=new HeaderEncryption(preferences);
            headerEncryption.setAESValue();
            // Encoded once when the client is built, with NO_WRAP so that no newline ends up
            // inside the header value; getBytes() uses the platform default charset.
            final String apiKey= Base64.encodeToString(preferences.getEncryptionHeader().getBytes(),Base64.NO_WRAP);
            // The access token is read from preferences each time a request passes through, while
            // apiKey is fixed when the client is built; header() replaces any value already set
            // under the same name.
            OkHttpClient client=new OkHttpClient().newBuilder().addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException
                {
                    Request req=chain.request().newBuilder()
                            .header("Authorization","Bearer "+preferences.getAccessToken())
                            .header("API-KEY",""+apiKey)
                            .header("X-API-Key",""+ HDSupport.HEADER_X_API_KEY)

                            .build();
                    return chain.proceed(req);
                }
            }).addInterceptor(interceptor).addInterceptor(interceptor).build();
            Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(client).build();

            APIService service = retrofit.create(APIService.class);
            // The stage value comes from preferences, and the code and pin go in as plain strings
            // without the Base64 step used by Redeem.
            Call<ResponseBody> responseBodyCall = service.getVoucher(preferences.getAPIStage(),redeemCode,voucherPin);
            responseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                    // Only 400 and 401 take the token-refresh branch. Other non-2xx codes reach
                    // the body read, find body() null, keep "NULL", fail parsing and end with the
                    // bar dismissed.
                    if (response.code() != 400 && response.code() != 401) {
                        String responseString = "NULL";
                        try {
                            responseString = new String(response.body().bytes());

                        } catch (IOException e) {
                            e.printStackTrace();
                            responseString = "NULL";
                        }catch (NullPointerException e){

                        }

                        try {
                            if (TextUtils.isEmpty(responseString)) {
                                progressBar.ProgressBarDismiss();

                                CustomDisplay customDisplayColorPrimary = new CustomDisplay(context,"Please try again",0);
                                customDisplayColorPrimary.displayCustomToastColorPrimary();
                                ((Activity)context).finish();
                            }else {
                                progressBar.ProgressBarDismiss();
                                String errorMessage = "";
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(responseString);
                                    String status = jsonObject.getString("status");
                                    // Android's JSONObject.getString converts non-string values,
                                    // so both a JSON boolean true and the string "true" match
                                    // here.
                                    if (status.equals("true")) {
                                        // On success the server's text comes from "error", the
                                        // same field that carries failure messages.
                                        errorMessage = jsonObject.getString("error");


                                        Dialog dialog = new Dialog(context);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.colin_common_dialog);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                        {
                                            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.colorStatus));
                                        }

                                        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_bg));
                                        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                        TextView heading = (TextView) dialog.findViewById(R.id.txtHeading);
                                        // The heading joins the recharge and success strings with
                                        // a single space.
                                        heading.setText(context.getResources().getString(R.string.recharge) + " " +context.getResources().getString(R.string.success));
                                        TextView message = (TextView) dialog.findViewById(R.id.txtMessage);
                                        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                                        message.setText(errorMessage);
                                        btnOk.setText(context.getResources().getString(R.string.ok));
                                        btnOk.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // finish() only schedules the activity to close, so
                                                // the balance request and the network popup below
                                                // still run after it.
                                                dialog.dismiss();
                                                Intent i = new Intent();
                                                // The caller receives result code 2 with MESSAGE set
                                                // to "true" in onActivityResult once this activity
                                                // closes.
                                                i.putExtra("MESSAGE", "true");
                                                ((Activity) context).setResult(2, i);
                                                ((Activity) context).finish();

                                                if (new InternetConnection(context).isConnectingToInternet()) {
                                                    GetAccountBalanceMethod balanceMethod = new GetAccountBalanceMethod(context,preferences);
                                                    balanceMethod.getBalance();
                                                } else {
                                                    String title = context.getResources().getString(R.string.network_connection_error);
                                                    String body = context.getResources().getString(R.string.network_connection_error_mgs);
                                                    networkErrorPopup(title, body);
                                                }

                                            }
                                        });
                                        dialog.show();
                                    } else {
                                        // An exact "false" opens the blocking failure popup with
                                        // the recharge title; finishOnClose decides whether OK
                                        // also closes the screen.
                                        if (status.equals("false")) {
                                            errorMessage = jsonObject.getString("error");
                                            errorPopup(errorMessage,finishOnClose,context.getResources().getString(R.string.recharge));
                                        } else {
                                            // Reached only when status is neither "true" nor
                                            // exactly "false", so this catches other casings such
                                            // as "FALSE"; any remaining status shows nothing.
                                            if (status.equalsIgnoreCase("false")) {
                                                errorMessage = jsonObject.getString("error");
                                                errorPopup(errorMessage,finishOnClose,context.getResources().getString(R.string.recharge));
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }catch (NumberFormatException e){
                            e.printStackTrace();
                        }




                    } else {
                        // The voucher call is not resent after the token refresh starts; the toast
                        // asks the user to submit again.
                        RefreshToken refreshToken = new RefreshToken(preferences,context);
                        refreshToken.RefreshToken();
                        Toast.makeText(context, "please try again", Toast.LENGTH_SHORT).show();
                        // Dismissed after the toast, on this branch only; the other response
                        // branches dismiss the bar before they show any UI.
                        progressBar.ProgressBarDismiss();
                    }


                }

                @Override
                public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                    progressBar.ProgressBarDismiss();
                    CustomDisplay customDisplayColorPrimary = new CustomDisplay(context,"Please try again",0);
                    customDisplayColorPrimary.displayCustomToastColorPrimary();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request and headers as RedeemVoucher, but failures are reported as toasts instead of a
     * popup. The success OK button neither sets a result nor finishes the activity.
     */
    public void RedeemVoucherDialer(){

        // A new bar per call, shared through the field with this method's callbacks.
        progressBar = new CustomProgressBar(context);
        progressBar.ProgressBarShow();

        try {

            HttpLoggingInterceptor interceptor=new HttpLoggingInterceptor();
            // Headers carry the bearer token and API key, so nothing is logged
            interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            // Same order as in RedeemVoucher: setAESValue runs, then the header is read and
            // encoded with NO_WRAP.
            HeaderEncryption headerEncryption=new HeaderEncryption(preferences);
            headerEncryption.setAESValue();
            final String apiKey= Base64.encodeToString(preferences.getEncryptionHeader().getBytes(),Base64.NO_WRAP);
            OkHttpClient client=new OkHttpClient().newBuilder().addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException
                {
                    Request req=chain.request().newBuilder()
                            .header("Authorization","Bearer "+preferences.getAccessToken())
                            .header("API-KEY",""+apiKey)
                            .header("X-API-Key",""+ HDSupport.HEADER_X_API_KEY)

                            .build();
                    return chain.proceed(req);
                }
            }).addInterceptor(interceptor).addInterceptor(interceptor).build();
            Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(client).build();

            APIService service = retrofit.create(APIService.class);
            // Same endpoint and arguments as RedeemVoucher; only the way the results are shown
            // differs.
            Call<ResponseBody> responseBodyCall = service.getVoucher(preferences.getAPIStage(),redeemCode,voucherPin);
            responseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                    // A 400 or 401 reply goes to the refresh branch below; every other code goes
                    // through the body read and the status checks.
                    if (response.code() != 400 && response.code() != 401) {
                        String responseString = "NULL";
                        try {
                            responseString = new String(response.body().bytes());

                        } catch (IOException e) {
                            e.printStackTrace();
                            responseString = "NULL";
                        }catch (NullPointerException e){

                        }

                        try {
                            // As in the other methods, an empty successful body closes the
                            // activity even in this toast-only variant.
                            if (TextUtils.isEmpty(responseString)) {
                                progressBar.ProgressBarDismiss();

                                CustomDisplay customDisplayColorPrimary = new CustomDisplay(context,"Please try again",0);
                                customDisplayColorPrimary.displayCustomToastColorPrimary();
                                ((Activity)context).finish();
                            }else {
                                progressBar.ProgressBarDismiss();
                                String errorMessage = "";
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(responseString);
                                    String status = jsonObject.getString("status");
                                    // JSON true and the string "true" both match, because
                                    // getString converts the value.
                                    if (status.equals("true")) {
                                        errorMessage = jsonObject.getString("error");


                                        Dialog dialog = new Dialog(context);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.colin_common_dialog);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                        {
                                            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.colorStatus));
                                        }

                                        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_bg));
                                        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                        TextView heading = (TextView) dialog.findViewById(R.id.txtHeading);
                                        heading.setText(context.getResources().getString(R.string.recharge) + " " +context.getResources().getString(R.string.success));
                                        TextView message = (TextView) dialog.findViewById(R.id.txtMessage);
                                        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                                        message.setText(errorMessage);
                                        btnOk.setText(context.getResources().getString(R.string.ok));
                                        btnOk.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialog.dismiss();


                                                // With no else branch here, OK while offline just
                                                // closes the dialog, with no network popup and no
                                                // activity finish.
                                                if (new InternetConnection(context).isConnectingToInternet()) {
                                                    GetAccountBalanceMethod balanceMethod = new GetAccountBalanceMethod(context,preferences);
                                                    balanceMethod.getBalance();
                                                }

                                            }
                                        });
                                        dialog.show();
                                    } else {
                                        if (status.equals("false")) {
                                            errorMessage = jsonObject.getString("error");
                                            // A short toast carries the server's "error" text; the
                                            // activity and the entered values stay as they were.
                                            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();

                                        } else {
                                            // Catches other casings of "false"; any other status
                                            // leaves only the dismissed progress bar.
                                            if (status.equalsIgnoreCase("false")) {
                                                errorMessage = jsonObject.getString("error");
                                                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }catch (NumberFormatException e){
                            e.printStackTrace();
                        }




                    } else {
                        // Same as the voucher method: refresh is started, the request is not
                        // retried, and the user is told to try again.
                        RefreshToken refreshToken = new RefreshToken(preferences,context);
                        refreshToken.RefreshToken();
                        Toast.makeText(context, "please try again", Toast.LENGTH_SHORT).show();
                        progressBar.ProgressBarDismiss();
                    }


                }

                @Override
                public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                    progressBar.ProgressBarDismiss();
                    // Transport failure shows a toast and leaves the screen open.
                    CustomDisplay customDisplayColorPrimary = new CustomDisplay(context,"Please try again",0);
                    customDisplayColorPrimary.displayCustomToastColorPrimary();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a full-screen failure dialog whose heading is the title followed by the failed
     * string. If finish is true, OK dismisses the dialog and then closes the activity; otherwise
     * OK only dismisses it.
     */
    public void errorPopup(String message,boolean finish,String title)
    {

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.colin_common_dialog);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.colorStatus));
        }

        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_bg));
        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // With both cancel paths off, back and outside touches cannot close the dialog, so the OK
        // handler, and its finish decision, always runs.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView heading = (TextView) dialog.findViewById(R.id.txtHeading);
        // For example, with the recharge string as title, the heading reads that text, one space,
        // then the failed string.
        heading.setText(title +" "+context.getResources().getString(R.string.failed));
        TextView messageTxt = (TextView) dialog.findViewById(R.id.txtMessage);
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        messageTxt.setText(message);
        btnOk.setText(context.getResources().getString(R.string.ok));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is captured when the popup is built, so a later change to finishOnClose
                // does not affect a popup already shown.
                if(finish)
                {
                    dialog.dismiss();
                    ((Activity)context).finish();
                }
                else
                {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Uses its own layout with different view ids from the common dialog, and it cannot be
     * cancelled.
     */
    private void networkErrorPopup(String title, String body){
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_networkerrorpopup);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView heading = (TextView) dialog.findViewById(R.id.title);
        TextView message = (TextView) dialog.findViewById(R.id.body);
        heading.setText(title);
        message.setText(body);
        Button btnOk = (Button) dialog.findViewById(R.id.ok_butn);

        // OK always closes the activity as well as the dialog, whichever success path opened this
        // popup.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ((Activity)context).finish();
            }
        });
        dialog.show();


    }
}
