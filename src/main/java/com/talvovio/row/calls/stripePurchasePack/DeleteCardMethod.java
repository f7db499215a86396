/*
 * Deletes the user's saved card on the server and clears the card fields kept in default shared
 * preferences. Both delete methods check connectivity, build an OkHttp client whose interceptor
 * adds a bearer token and two API key headers, and call APIService.getDeleteCard with the stored
 * API stage and card identifier. A JSON reply with status "true" sets two card flags to "false",
 * blanks ten card fields and shows a full-screen deleted dialog; other statuses show the same
 * dialog headed failed. DeleteCardDetailsOnLogout needs the Activity constructor and
 * DeleteCardDetails the FragmentActivity-and-layout constructor, since each reads only its own
 * fields.
 */
package com.talvovio.row.calls.stripePurchasePack;

import android.app.Activity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvovio.row.calls.R;
import com.talvovio.row.calls.Service.HeaderEncryption;
import com.talvovio.row.calls.data.networks.APIService;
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

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

public class DeleteCardMethod {

    /**
     * Created in DeleteCardDetails and dismissed from its callbacks; DeleteCardDetailsOnLogout
     * never uses it.
     */
    private CustomProgressBar progressDialog;
    /**
     * Set only by the first constructor and used only by DeleteCardDetailsOnLogout for
     * connectivity, preference writes and the dialog.
     */
    Activity activity;
    /**
     * Supplies the API domain, stage, access token and encryption header, and is handed to
     * HeaderEncryption before each request is built.
     */
    CustomPreferences preferences;
    /**
     * cardIdentifier is the value passed to getDeleteCard as the card to delete.
     */
    String cardIdentifier, cardReference;
    /**
     * Set by the second and third constructors; DeleteCardDetails uses it for connectivity, the
     * progress bar, the dialog and preference writes.
     */
    private FragmentActivity mContext;
    /**
     * The card view that DeleteCardDetails hides once a delete succeeds.
     */
    private RelativeLayout layoutCard;
    private String baseUrl, strUrl;

    /**
     * Pairs with DeleteCardDetailsOnLogout, which has no view to hide and shows no progress bar.
     */
    public DeleteCardMethod(Activity activity, CustomPreferences preferences, String cardIdentifier, String cardReference) {
        this.activity = activity;
        this.preferences = preferences;
        this.cardIdentifier = cardIdentifier;
        this.cardReference = cardReference;
    }

    /**
     * Pairs with DeleteCardDetails; it is the only constructor that sets layoutCard, which that
     * method's success branch hides.
     */
    public DeleteCardMethod(FragmentActivity mContext, CustomPreferences preferences, String cardIdentifier, String cardReference, RelativeLayout layoutCard) {
        this.mContext = mContext;
        this.preferences = preferences;
        this.cardIdentifier = cardIdentifier;
        this.cardReference = cardReference;
        this.layoutCard = layoutCard;
    }

    public DeleteCardMethod(FragmentActivity mContext, String baseUrl, String strUrl) {
        this.mContext = mContext;
        this.baseUrl = baseUrl;
        this.strUrl = strUrl;
    }

    /**
     * Sends the delete request and returns at once; the result is handled in the callback, and
     * network failures produce no message.
     */
    public void DeleteCardDetailsOnLogout() {

        // Reads activity, so the object must come from the first constructor.
        InternetConnection connection = new InternetConnection(activity);

        if (connection.isConnectingToInternet()) {

            try {
                // Level NONE makes this interceptor log nothing; it still sits after the header
                // interceptor in the chain.
                HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

                // setAESValue runs first, and only then is the encryption header read, once, and
                // fixed for every request this client sends.
                new HeaderEncryption(preferences).setAESValue();
                // NO_WRAP keeps the Base64 text on one line, since OkHttp rejects header values
                // containing line breaks.
                final String encodedHeader = Base64.encodeToString(preferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);

                OkHttpClient client = new OkHttpClient().newBuilder()
                        .addInterceptor(new Interceptor() {
                            // Runs for each outgoing request, so the access token is read from
                            // preferences at send time, while the API-KEY value was fixed above.
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Request original = chain.request();

                                // header() replaces any existing value of the same name rather
                                // than adding a second one.
                                Request request = original.newBuilder()
                                        .header("Authorization", "Bearer " + preferences.getAccessToken())
                                        .header("API-KEY", "" + encodedHeader)
                                        .header("X-API-Key", "" + HDSupport.HEADER_X_API_KEY)
                                        .build();
                                return chain.proceed(request);
                            }
                        })
                        .addInterceptor(interceptor)
                        .build();

                // No converter is registered, so the call returns a raw ResponseBody that is
                // parsed by hand.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(HDSupport.https + preferences.getAPIDomain())
                        .client(client)
                        .build();

                // The stored API stage and the card identifier are the two arguments; how they map
                // onto the URL is set by APIService.
                retrofit.create(APIService.class).getDeleteCard(preferences.getAPIStage(), cardIdentifier)
                        .enqueue(new Callback<ResponseBody>() {
                            // Retrofit on Android delivers this callback on the main thread, which
                            // is why dialogs can be built directly here.
                            @Override
                            public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                                // Starts as the non-empty text NULL, so an unreadable or missing
                                // body passes the empty check and then fails in the JSONObject
                                // parse, which is only logged.
                                String s = "NULL";
                                try {
                                    s = new String(response.body().bytes());
                                } catch (IOException | NullPointerException e) {
                                    e.printStackTrace();
                                }

                                // An empty body skips all handling, with no message to the user.
                                if (!TextUtils.isEmpty(s)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(s);
                                        // Both keys must be present; getString throws
                                        // JSONException on a missing one, which lands in the catch
                                        // below before any preference changes.
                                        String status = jsonObject.getString("status");
                                        // This text becomes the dialog message in both outcomes,
                                        // including success.
                                        String strError = jsonObject.getString("error");
                                        // getString coerces a JSON boolean true to "true", so
                                        // either form counts as success; false, "True" or anything
                                        // else takes the failure dialog.
                                        if (status.equals("true")) {
                                            // Both saved-card flags become the string "false" in
                                            // the default shared preferences.
                                            saveInPreference("CardDetailsSaveInApp", "false", activity);
                                            saveInPreference("CardDetailsSaveInStripe", "false", activity);

                                            // Overwrites each stored card and billing field with
                                            // an empty string; each call applies on its own.
                                            saveInPreference("CardNumber", "", activity);
                                            saveInPreference("CardYear", "", activity);
                                            saveInPreference("CardMonth", "", activity);
                                            saveInPreference("CardCVC", "", activity);
                                            saveInPreference("CardName", "", activity);
                                            saveInPreference("CardEmail", "", activity);
                                            saveInPreference("CardAddress", "", activity);
                                            saveInPreference("CardCity", "", activity);
                                            saveInPreference("CardZipCode", "", activity);
                                            saveInPreference("CardCountry", "", activity);

                                            // Builds an untitled dialog from colin_common_dialog,
                                            // stretched to full screen, with the deleted heading;
                                            // the OK button only dismisses it.
                                            final Dialog dialog = new Dialog(activity);
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.setContentView(R.layout.colin_common_dialog);
                                            // setStatusBarColor exists only from API 21, hence the
                                            // version check; older devices keep their default
                                            // status bar.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                dialog.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorStatus));
                                            }
                                            dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.dialog_bg));
                                            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                                            TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
                                            TextView txtHeading = (TextView) dialog.findViewById(R.id.txtHeading);
                                            txtHeading.setText(activity.getResources().getString(R.string.deleted));
                                            Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                                            txtMessage.setText(strError);
                                            btnOk.setText(activity.getResources().getString(R.string.ok));
                                            btnOk.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            dialog.show();

                                        } else {
                                            // Same dialog as the success branch but headed failed,
                                            // and no preference is changed.
                                            final Dialog dialog = new Dialog(activity);
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.setContentView(R.layout.colin_common_dialog);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                dialog.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorStatus));
                                            }
                                            dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.dialog_bg));
                                            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                                            TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
                                            TextView txtHeading = (TextView) dialog.findViewById(R.id.txtHeading);
                                            txtHeading.setText(activity.getResources().getString(R.string.failed));
                                            Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                                            txtMessage.setText(strError);
                                            btnOk.setText(activity.getResources().getString(R.string.ok));
                                            btnOk.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            dialog.show();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Network failures and cancellations arrive here and are ignored, with
                            // no toast or dialog.
                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                            }
                        });
            } catch (Exception e) {
                // Errors while building the client or the call are only logged.
                e.printStackTrace();
            }
        } else {
            // Offline: no request is sent and the retry toast is shown on activity.
            new CustomDisplay(activity, "Please try again", Toast.LENGTH_SHORT).displayCustomToastColorPrimary();
        }
    }


    /**
     * Same request as DeleteCardDetailsOnLogout, but for a screen: it shows a progress bar, hides
     * layoutCard on success, and shows a retry toast when the reply cannot be handled.
     */
    public void DeleteCardDetails() {

        // Reads mContext, so the object must come from the second constructor, which also provides
        // layoutCard and preferences.
        InternetConnection connection = new InternetConnection(mContext);

        if (connection.isConnectingToInternet()) {

            // Shown before the request is built and dismissed first thing in either callback.
            progressDialog = new CustomProgressBar(mContext);
            progressDialog.ProgressBarShow();

            try {
                HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

                // As in the logout variant, setAESValue runs before the single read of the
                // encryption header, which NO_WRAP keeps on one line for the API-KEY header.
                new HeaderEncryption(preferences).setAESValue();
                final String encodedHeader = Base64.encodeToString(preferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);

                OkHttpClient client = new OkHttpClient().newBuilder()
                        .addInterceptor(new Interceptor() {
                            // Adds the same three headers to each request, reading the access
                            // token fresh every time.
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Request original = chain.request();

                                Request request = original.newBuilder()
                                        .header("Authorization", "Bearer " + preferences.getAccessToken())
                                        .header("API-KEY", "" + encodedHeader)
                                        .header("X-API-Key", "" + HDSupport.HEADER_X_API_KEY)
                                        .build();
                                return chain.proceed(request);
                            }
                        })
                        .addInterceptor(interceptor)
                        .build();

                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(HDSupport.https + preferences.getAPIDomain())
                        .client(client)
                        .build();

                // Same endpoint and arguments as the logout variant.
                retrofit.create(APIService.class).getDeleteCard(preferences.getAPIStage(), cardIdentifier)
                        .enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                                // Dismissed before the body is read, so the progress bar closes on
                                // every response, including an empty or unreadable one.
                                progressDialog.ProgressBarDismiss();
                                String s = "NULL";
                                try {
                                    // An unreadable body leaves s as NULL, whose JSON parse then
                                    // fails and shows the retry toast from the catch below.
                                    s = new String(response.body().bytes());
                                } catch (IOException | NullPointerException e) {
                                    e.printStackTrace();
                                }

                                // An empty body only closes the progress bar; nothing else is
                                // shown.
                                if (!TextUtils.isEmpty(s)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(s);
                                        String status = jsonObject.getString("status");
                                        String strError = jsonObject.getString("error");
                                        // Same status rule as the logout path: a string or boolean
                                        // true succeeds, any other value takes the failure dialog.
                                        if (status.equals("true")) {
                                            saveInPreference("CardDetailsSaveInApp", "false", mContext);
                                            saveInPreference("CardDetailsSaveInStripe", "false", mContext);
                                            // Hides the card view right after the flags change,
                                            // before the fields are blanked and the dialog
                                            // appears.
                                            layoutCard.setVisibility(View.GONE);

                                            // Clears the same ten keys as the logout path, through
                                            // mContext.
                                            saveInPreference("CardNumber", "", mContext);
                                            saveInPreference("CardYear", "", mContext);
                                            saveInPreference("CardMonth", "", mContext);
                                            saveInPreference("CardCVC", "", mContext);
                                            saveInPreference("CardName", "", mContext);
                                            saveInPreference("CardEmail", "", mContext);
                                            saveInPreference("CardAddress", "", mContext);
                                            saveInPreference("CardCity", "", mContext);
                                            saveInPreference("CardZipCode", "", mContext);
                                            saveInPreference("CardCountry", "", mContext);

                                            // Success dialog: the heading reads deleted, the
                                            // message comes from the error field, and OK only
                                            // dismisses.
                                            final Dialog dialog = new Dialog(mContext);
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.setContentView(R.layout.colin_common_dialog);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                dialog.getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorStatus));
                                            }
                                            dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.dialog_bg));
                                            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                                            TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
                                            TextView txtHeading = (TextView) dialog.findViewById(R.id.txtHeading);
                                            txtHeading.setText(mContext.getResources().getString(R.string.deleted));
                                            Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                                            txtMessage.setText(strError);
                                            btnOk.setText(mContext.getResources().getString(R.string.ok));
                                            btnOk.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            dialog.show();

                                        } else {
                                            // The failure dialog leaves preferences and layoutCard
                                            // untouched.
                                            final Dialog dialog = new Dialog(mContext);
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.setContentView(R.layout.colin_common_dialog);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                dialog.getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorStatus));
                                            }
                                            dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.dialog_bg));
                                            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                                            TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
                                            TextView txtHeading = (TextView) dialog.findViewById(R.id.txtHeading);
                                            txtHeading.setText(mContext.getResources().getString(R.string.failed));
                                            Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                                            txtMessage.setText(strError);
                                            btnOk.setText(mContext.getResources().getString(R.string.ok));
                                            btnOk.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            dialog.show();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // Unlike the logout path, a parse or view error here also
                                        // shows the retry toast.
                                        new CustomDisplay(mContext, "Please try again", Toast.LENGTH_SHORT).displayCustomToastColorPrimary();
                                    }
                                }
                            }

                            // On network failure only the progress bar closes; no message is
                            // shown.
                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                progressDialog.ProgressBarDismiss();
                            }
                        });
            } catch (Exception e) {
                // Errors while building the client or the call are only logged.
                e.printStackTrace();
            }
        } else {
            // Offline: no progress bar is shown, only the retry toast.
            new CustomDisplay(mContext, "Please try again", Toast.LENGTH_SHORT).displayCustomToastColorPrimary();
        }
    }

    /**
     * Writes one string into the app's default SharedPreferences with its own editor; apply
     * updates memory at once and writes to disk in the background, so each success branch makes
     * twelve separate apply calls.
     */
    private static void saveInPreference(String key, String val, Context mContext) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, val);
        editor.apply();
    }
}
