/*
 * Sends a promo code redemption request to the app's API and shows the outcome in dialogs. The
 * caller builds the object with an activity context, base URL, code and preferences, then calls
 * RedeemPromoCode. That method shows a progress bar, builds an OkHttp client that adds auth
 * headers to every request, and enqueues a Retrofit call. The callback dismisses the progress bar
 * and picks a dialog from the JSON "status" field. A "Please try again" toast is shown instead
 * when parsing fails or the request fails. The context is cast to Activity wherever the screen
 * must be finished.
 */
package com.talvovio.row.calls.ui.promocode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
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
import com.talvovio.row.calls.tinkerSupport.CustomPreferences;
import com.talvovio.row.calls.tinkerSupport.HDSupport;
import com.talvovio.row.calls.utils.InternetConnection;
import com.talvovio.row.calls.utils.CustomDisplay;
import com.talvovio.row.calls.utils.CustomProgressBar;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

public class PromoRedeemMethod {

    CustomPreferences preferences;
    String promoCode;

    /**
     * Cast to Activity to finish the screen on an empty response and in the popups' OK handlers,
     * so callers must pass an Activity.
     */
    Context context;
    /**
     * Created at the start of each RedeemPromoCode call and dismissed in the callback; kept in a
     * field so the anonymous callback can reach it.
     */
    CustomProgressBar progressBar;

    String apiUrl;

    /**
     * Only stores the arguments; no network work starts until RedeemPromoCode is called.
     */
    public PromoRedeemMethod(Context context, String apiUrl, String promoCode, CustomPreferences preferences) {
        this.context = context;
        this.apiUrl = apiUrl;
        this.promoCode = promoCode;
        this.preferences = preferences;
    }

    /**
     * Returns right after enqueueing; the result is handled later in the callback, which Retrofit
     * on Android delivers on the main thread, so dialogs can be shown there. Exceptions while
     * building the client or call are printed and not rethrown.
     */
    public void RedeemPromoCode() {
        progressBar = new CustomProgressBar(context);
        progressBar.ProgressBarShow();
        try {

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // headers carry the access token and API keys, so they are not logged
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

            // setAESValue runs before the encryption header is read from the same preferences
            // object on the next line.
            HeaderEncryption headerEncryption = new HeaderEncryption(preferences);
            headerEncryption.setAESValue();

            // NO_WRAP keeps Base64 from inserting line breaks, which OkHttp does not accept in
            // header values. It is final so the interceptor can capture it, and it is computed
            // once per redemption.
            final String encodedHeader = Base64.encodeToString(preferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);

            OkHttpClient client = new OkHttpClient().newBuilder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // Runs for every request on this client; the access token is read from
                    // preferences when the request is sent, not when the client is built.
                    Request request = chain.request();

                    // header() replaces any existing value with the same name, so each of the
                    // three headers appears once.
                    request = request.newBuilder()
                            .header("Authorization", "Bearer " + preferences.getAccessToken())
                            .header("API-KEY", "" + encodedHeader)
                            .header("X-API-Key", "" + HDSupport.HEADER_X_API_KEY)
                            .build();
                    return chain.proceed(request);
                }
            }).addInterceptor(logging)
                    .addInterceptor(logging).build();

            // No converter factory is added, so the call yields a raw ResponseBody that is parsed
            // by hand below.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(apiUrl)
                    .client(client)
                    .build();
            APIService service = retrofit.create(APIService.class);
            // Arguments go in this order: API stage, username, account number, then the trimmed
            // promo code.
            Call<ResponseBody> promoCodeCall = service.getPromoCode(preferences.getAPIStage(),
                    preferences.getUserName(),
                    preferences.getAccountNumber(),
                    this.promoCode);
            promoCodeCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    // Non-2xx responses have a null body(). That case and read failures leave the
                    // text "NULL", which is not empty. It then goes to the JSON branch, where
                    // parsing throws and is caught, and the retry toast is shown.
                    String str_response = "NULL";
                    try {
                        // bytes() reads the whole body into memory and closes it; the bytes are
                        // decoded with the platform default charset.
                        str_response = new String(response.body().bytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                        str_response = "NULL";
                    } catch (NullPointerException e) {
                        str_response = "NULL";
                    }
                    try {
                        // Only a 2xx response with an empty body reaches this branch. It is the
                        // one outcome that closes the promo screen directly.
                        if (TextUtils.isEmpty(str_response)) {
                            progressBar.ProgressBarDismiss();
                            new CustomDisplay(context, "Please try again", 0).displayCustomToastColorPrimary();
                            ((Activity)context).finish();
                        } else {
                            progressBar.ProgressBarDismiss();
                            try {
                                // Expected shape is {"status":"true","message":"..."}. getString
                                // throws if either key is missing, which lands in the catch below.
                                // getString also turns a JSON boolean true into "true". A status
                                // other than true or false shows nothing after the progress bar is
                                // dismissed.
                                JSONObject object = new JSONObject(str_response);
                                if (object.getString("status").equals("true")) {
                                    String message = object.getString("message");
                                    // Success dialog: heading built from the recharge and success
                                    // strings, body from the server's message.
                                    final Dialog dialog = new Dialog(context);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.colin_common_dialog);
                                    // Themes - Status bar color changing code
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// finally change the color
                                        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                        dialog.getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.colorStatus));
                                    }
                                    dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_bg));
                                    // MATCH_PARENT in both directions makes the dialog fill the
                                    // window.
                                    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                                    TextView heading = (TextView) dialog.findViewById(R.id.txtHeading);
                                    heading.setText(context.getResources().getString(R.string.recharge) + " " + context.getResources().getString(R.string.success));

                                    TextView messageText = (TextView) dialog.findViewById(R.id.txtMessage);
                                    Button ok_btn = (Button) dialog.findViewById(R.id.btnOk);
                                    messageText.setText(message);
                                    ok_btn.setText(context.getResources().getString(R.string.ok));
                                    ok_btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            // The dialog is dismissed first, so the network popup
                                            // below appears on its own.
                                            dialog.dismiss();

                                            // After a success, the screen stays open when online.
                                            // When offline, networkErrorPopup finishes it once its
                                            // OK is pressed.
                                            if(!new InternetConnection(context).isConnectingToInternet()){
                                                //displaying network error popup here.
                                                networkErrorPopup(context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs));
                                            }
                                        }
                                    });
                                    dialog.show();
                                } else if (object.getString("status").equals("false")) {
                                    String message = object.getString("message");
                                    final Dialog dialog = new Dialog(context);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.colin_common_dialog);
                                    // Themes - Status bar color changing code
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// finally change the color
                                        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                        dialog.getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.colorStatus));
                                    }
                                    dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_bg));
                                    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                                    TextView heading = (TextView) dialog.findViewById(R.id.txtHeading);
                                    heading.setText(context.getResources().getString(R.string.promo_code) + " " + context.getResources().getString(R.string.failure));

                                    TextView messageText = (TextView) dialog.findViewById(R.id.txtMessage);
                                    Button ok_btn = (Button) dialog.findViewById(R.id.btnOk);
                                    messageText.setText(message);
                                    ok_btn.setText(context.getResources().getString(R.string.ok));
                                    ok_btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                           dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Reached for unparsable text, including the "NULL" placeholder;
                                // the progress bar was already dismissed above, so only the toast
                                // is needed.
                                new CustomDisplay(context, "Please try again", 0).displayCustomToastColorPrimary();
                            }
                        }
                    } catch (Exception e) {
                        // Anything thrown in the empty-body branch is printed here and not shown
                        // to the user.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                    // Covers transport failures and cancellation. The screen stays open so the
                    // user can tap redeem again.
                    progressBar.ProgressBarDismiss();
                    new CustomDisplay(context, "Please try again", 0).displayCustomToastColorPrimary();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog headed by str_title followed by the failed string, with the given message.
     * Its OK always closes the dialog, and when success is true it also finishes the activity held
     * in context.
     */
    public void errorPopup(String message, final boolean success, String str_title) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.colin_common_dialog);
        // Themes - Status bar color changing code
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// finally change the color
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.colorStatus));
        }
        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_bg));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // With both flags set, back presses and outside taps are ignored, so OK is the only way to
        // close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView heading = (TextView) dialog.findViewById(R.id.txtHeading);
        // For example a str_title of "Promo" gives "Promo " plus the failed string.
        heading.setText(str_title + " " + context.getResources().getString(R.string.failed));

        TextView messageText = (TextView) dialog.findViewById(R.id.txtMessage);
        Button ok_btn = (Button) dialog.findViewById(R.id.btnOk);
        messageText.setText(message);
        ok_btn.setText(context.getResources().getString(R.string.ok));
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (success) {
                    dialog.dismiss();
                    ((Activity)context).finish();
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Used after a successful redemption when the device is offline. It cannot be cancelled, and
     * its OK dismisses it and finishes the promo screen.
     */
    private void networkErrorPopup(String title, String body){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_networkerrorpopup);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView t_title = (TextView) dialog.findViewById(R.id.title);
        TextView t_body = (TextView) dialog.findViewById(R.id.body);
        t_title.setText(title);
        t_body.setText(body);
        // Looked up in the dialog_networkerrorpopup layout, which uses different view ids from
        // colin_common_dialog.
        Button ok_butn = (Button) dialog.findViewById(R.id.ok_butn);
        ok_butn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((Activity)context).finish();
            }
        });
        dialog.show();
    }
}
