/*
 * Fetches a small JSON document from a fixed storage base URL, saves the API domain and stage it
 * names, and then shows a dialog whose only button closes the app. Update drives the whole flow:
 * it shows a progress dialog and queues a Retrofit call that adds no extra headers, and each
 * callback dismisses that dialog. The Context must be an Activity, because the button handler
 * casts it to one to finish it. getFromPreference is a separate reader over the default
 * SharedPreferences.
 */
package com.talvovio.row.calls.Service;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talvovio.row.calls.LauncherBean.GetDomainItem;
import com.talvovio.row.calls.R;
import com.talvovio.row.calls.data.networks.APIService;
import com.talvovio.row.calls.tinkerLibs.hdLibPreferences;
import com.talvovio.row.calls.tinkerSupport.CustomPreferences;
import com.talvovio.row.calls.tinkerSupport.HDSupport;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DomainUpdate {
    Context context;
    CustomPreferences preferences;
    String networkType;
    ProgressDialog progressDialog;

    /**
     * Only the context and the CustomPreferences are kept; the hdLibPreferences argument is not
     * stored.
     */
    public DomainUpdate(Context context, CustomPreferences preferences, hdLibPreferences libPreferences) {
        this.context = context;
        this.preferences = preferences;
    }

    /**
     * Needs a live Activity context, since both the progress dialog and the later update dialog
     * attach to it.
     */
    public void Update() {
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.circular_progress_bar));
            progressDialog.setMessage("loading..");
            progressDialog.show();
            // No converter is added, so the call yields a raw ResponseBody that is parsed by hand
            // below.
            Retrofit retrofit = new Retrofit.Builder().baseUrl(HDSupport.googleStorageBase).build();
            retrofit.create(APIService.class).initRequestWithPath(HDSupport.googleStorageInitial).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    // A null body, for example on an error status, throws NullPointerException,
                    // which is swallowed and leaves the text "NULL". That text passes the
                    // emptiness check but is not a JSON object, so the JSONObject constructor
                    // throws and nothing is saved.
                    String responseString = "NULL";
                    try {
                        responseString = new String(response.body().bytes());
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    } catch (NullPointerException e) {
                    }

                    if (!TextUtils.isEmpty(responseString)) {
                        try {
                            // Both keys are required: if either is missing, getString throws
                            // JSONException, so neither value is stored and no dialog appears.
                            JSONObject object = new JSONObject(responseString);
                            String apiDomain = object.getString("apiDomain");
                            String stage = object.getString("stage");
                            GetDomainItem domain = new GetDomainItem();
                            domain.setApiDomain(apiDomain);
                            // Writes go through a fresh CustomPreferences built from the context,
                            // not through the instance passed to the constructor.
                            CustomPreferences preferences = new CustomPreferences(context);
                            preferences.setAPIDomain(apiDomain);
                            preferences.setAPIStage(stage);

                            // Shown only after the new domain and stage are saved. Pressing OK
                            // finishes the Activity and then ends the whole process.
                            final Dialog dialog = new Dialog(context);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.hd_common_dialog);
                            TextView heading = (TextView) dialog.findViewById(R.id.txtHeading);
                            heading.setText(context.getResources().getString(R.string.new_update));
                            TextView message = (TextView) dialog.findViewById(R.id.txtMessage);
                            Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                            message.setText(context.getResources().getString(R.string.new_update_message));
                            btnOk.setText(context.getResources().getString(R.string.ok));
                            btnOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    ((Activity) context).finish();
                                    System.exit(0);
                                }
                            });
                            dialog.show();

                            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService
                                    (Context.CONNECTIVITY_SERVICE);
                            NetworkInfo activeNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                            // Wi-Fi is assumed only when the Wi-Fi NetworkInfo text contains both
                            // "WIFI" and "/CONNECTED". Any other state, including no Wi-Fi info at
                            // all, gives "3G". The result goes into the networkType field.
                            if (activeNetwork != null && activeNetwork.toString().contains("WIFI") && (activeNetwork.toString().contains("/CONNECTED"))) {
                                networkType = "Wi_Fi";
                            } else {
                                networkType = "3G";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached both on success and after a JSON failure, so the progress dialog
                    // closes in either case.
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A transport failure leaves the stored domain and stage unchanged and only
                    // shows a short toast.
                    progressDialog.dismiss();

                    Toast.makeText(context, "Oops! something went wrong. We couldn't connect to Callwave network. " +
                            "Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    public String getFromPreference(String key) {
        // Returns an empty string when the key is absent, so missing entries come back as ""
        // rather than null.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, "");
    }
}
