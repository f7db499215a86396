package com.talvovio.row.calls.ui.transfer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talvovio.row.calls.R;
import com.talvovio.row.calls.Service.HeaderEncryption;
import com.talvovio.row.calls.data.networks.APIService;
import com.talvovio.row.calls.tinkerSupport.CustomPreferences;
import com.talvovio.row.calls.tinkerSupport.HDSupport;
import com.talvovio.row.calls.utils.CustomDisplay;
import com.talvovio.row.calls.utils.InternetConnection;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 * Sends credit to another user. On success the screen returns MESSAGE "true" with result code 2,
 * so the settings screen refreshes the balance.
 */
public class Transfer extends Activity {
    EditText recipientInput;
    EditText amountInput;
    CustomPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);
        preferences = new CustomPreferences(this);
        recipientInput = (EditText) findViewById(R.id.edt_recipient);
        amountInput = (EditText) findViewById(R.id.edt_amount);
        findViewById(R.id.layout_transfer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String recipient = recipientInput.getText().toString().replaceAll("[^0-9]", "");
                String amount = amountInput.getText().toString().trim();
                if (recipient.isEmpty()) {
                    recipientInput.setError("Enter the number to send to");
                } else if (amount.isEmpty()) {
                    amountInput.setError("Enter the amount");
                } else if (new InternetConnection(Transfer.this).isConnectingToInternet()) {
                    transfer(recipient, amount);
                } else {
                    new CustomDisplay(Transfer.this, getString(R.string.network_connection_error),
                            getString(R.string.network_connection_error_mgs)).ErrorPopUp();
                }
            }
        });
        findViewById(R.id.layout_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void transfer(String recipient, String amount) {
        new HeaderEncryption(preferences).setAESValue();
        final String apiKey = Base64.encodeToString(preferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);
        OkHttpClient client = new OkHttpClient().newBuilder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request().newBuilder()
                        .header("Authorization", "Bearer " + preferences.getAccessToken())
                        .header("API-KEY", apiKey)
                        .header("X-API-Key", HDSupport.HEADER_X_API_KEY)
                        .build();
                return chain.proceed(request);
            }
        }).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(HDSupport.https + preferences.getAPIDomain()).client(client).build();
        retrofit.create(APIService.class).getCreditTransfer(preferences.getAPIStage(), recipient, preferences.getAccountNumber(), amount)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                        try {
                            JSONObject reply = new JSONObject(response.body().string());
                            boolean success = reply.getString("status").equalsIgnoreCase("true");
                            showResult(success, success ? reply.optString("message", "Credit sent") : reply.optString("error", "Transfer failed"));
                        } catch (IOException | JSONException | NullPointerException e) {
                            showResult(false, getString(R.string.error_occurred));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        new CustomDisplay(Transfer.this, getString(R.string.network_connection_error),
                                getString(R.string.network_connection_error_mgs)).ErrorPopUp();
                    }
                });
    }

    private void showResult(final boolean success, String message) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.colin_common_dialog);
        ((TextView) dialog.findViewById(R.id.txtHeading)).setText(success ? R.string.success : R.string.failed);
        ((TextView) dialog.findViewById(R.id.txtMessage)).setText(message);
        Button ok = (Button) dialog.findViewById(R.id.btnOk);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (success) {
                    setResult(2, new Intent().putExtra("MESSAGE", "true"));
                    finish();
                }
            }
        });
        dialog.show();
    }
}
