/*
 * Lets the user enter a voucher code, checks its length and connectivity, and then passes it to
 * RedeemMethod. A second path redeems in two signed steps. rechargeCard sends a first request, and
 * if the reply carries status=110 with a nonce, it signs nonce, user name and auth key with MD5
 * and calls rechargeCardWithNewNonce. A reply containing status=118 counts as success, sets result
 * code 2 and closes the screen. The progressBar field is created in the first step and dismissed
 * in the second, so the second step relies on the first having run.
 */
package com.talvovio.row.calls.ui.recharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talvovio.row.calls.R;
import com.talvovio.row.calls.data.networks.APIService;
import com.talvovio.row.calls.tinkerSupport.ConnectionManager;
import com.talvovio.row.calls.tinkerSupport.CustomPreferences;
import com.talvovio.row.calls.tinkerSupport.HDSupport;
import com.talvovio.row.calls.utils.InternetConnection;
import com.talvovio.row.calls.utils.CustomDisplay;
import com.talvovio.row.calls.utils.CustomProgressBar;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.linphone.mediastream.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Recharge extends Activity{

    /**
     * Holds the last trimmed entry from the input field and is overwritten on every Recharge tap.
     */
    String voucherCode = "";
    CustomPreferences preferences;

    /**
     * Created in rechargeCard and dismissed by the callbacks of both requests, so it is shared
     * across the two steps.
     */
    CustomProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatus));
        }

        preferences =  new CustomPreferences(this);


        // Declared final so the anonymous click listener below can read the field's current text.
        final EditText voucherInput = (EditText)findViewById(R.id.edittext_code);


        LinearLayout cancelBTN = (LinearLayout) findViewById(R.id.layout_cancel);
        LinearLayout rechargeBTN = (LinearLayout) findViewById(R.id.layout_recharge);

        cancelBTN.setOnClickListener(new View.OnClickListener(){


            @Override
            public void onClick(View v) {

                Recharge.this.finish();

            }
        });


        rechargeBTN.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                voucherCode = voucherInput.getText().toString().trim();


                // Codes shorter than 8 characters after trimming are rejected, for example "
                // 1234567 " trims to 7 characters and only shows the toast.
                if(voucherCode.trim().length() >= 8)
                {
                    // When offline, the error popup is shown and no redeem request is built.
                    if(new InternetConnection(Recharge.this).isConnectingToInternet()){
                        String domainURL = HDSupport.https+preferences.getAPIDomain();
                        // The base URL is HDSupport.https joined to the stored API domain.
                        // RedeemMethod also receives the stored user name, the code, the
                        // preferences and false.
                        RedeemMethod redeemMethod = new RedeemMethod(Recharge.this,domainURL,preferences.getUserName(),voucherCode,preferences,false);
                        redeemMethod.RedeemVoucher();
                    }else{
                        new CustomDisplay(Recharge.this, getResources().getString(R.string.network_connection_error),getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
                    }
                }else{
                    Toast.makeText(getApplicationContext(), "enter a valid voucher number", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
    /**
     * First step of the signed exchange. When there is no connection, only a toast appears, the
     * progress bar is never shown and the screen stays open.
     */
    public void rechargeCard(final String voucher, String account, String signature, String nonce) {

        progressBar = new CustomProgressBar(this);

        InternetConnection cd = new InternetConnection(getApplicationContext());

        // Final so the response callback can read the user name and auth key when it signs the
        // nonce.
        final CustomPreferences prefs = new CustomPreferences(getApplicationContext());

        if (cd.isConnectingToInternet()) {

            progressBar.ProgressBarShow();


            try {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                // The query carries the voucher, account, signature and nonce, so nothing is logged
                logging.setLevel(HttpLoggingInterceptor.Level.NONE);

                OkHttpClient httpClient = new OkHttpClient.Builder().addInterceptor(logging).build();

                //create a retrofit instance
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://recharge.example")
                        .client(httpClient)
                        .build();

                //create a connection manager instance
                ConnectionManager connectionManager = new ConnectionManager(getApplicationContext());
                connectionManager.ConnectionManagerMethod();

                //define the client and send request to api server
                APIService apiService = retrofit.create(APIService.class);
                // The action "recharge" and the user value "1" are fixed, matching what
                // rechargeCardWithNewNonce sends.
                final Call<ResponseBody> rechargeResponse = apiService.rechargeCard("recharge","1",voucher,account, signature, nonce);

                //handle the feedback from server
                rechargeResponse.enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {


                        // If reading the body throws, for example on a null body, the text stays
                        // "NULL". That text is non-empty and lacks the nonce marker, so it ends in
                        // the error branch.
                        String responseStr = "NULL";
                        try {
                            responseStr = new String(response.body().bytes());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if(!TextUtils.isEmpty(responseStr)){
                            Log.e("---", responseStr);
                            if(responseStr.contains("status=110,nonce")){
                                // For a reply "status=110,nonce=ab12 ", the split gives
                                // "status=110" and "ab12 ", and index 1 trims to "ab12". Anything
                                // after a second ",nonce=" is dropped.
                                String nonce = responseStr.split(",nonce=")[1].trim();
                                Log.e("-nonce--",""+nonce.trim());
                                String signature = md5_withNewNonce(nonce,prefs.getUserName(),prefs.getAuthKey());
                                // The progress bar stays visible here because
                                // rechargeCardWithNewNonce dismisses it when its own request
                                // finishes. The account sent is the stored user name.
                                rechargeCardWithNewNonce(voucher,prefs.getUserName(),signature,nonce);
                            }else{
                                // Any reply without the status=110 nonce marker ends the flow with
                                // an error and closes the screen.
                                progressBar.ProgressBarDismiss();
                                Toast.makeText(getApplicationContext(), "Oops! something went wrong. We couldn't connect to Bluewave network. Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
                                Recharge.this.finish();
                            }
                        }else{
                            progressBar.ProgressBarDismiss();
                            Toast.makeText(getApplicationContext(), "Oops! something went wrong. We couldn't connect to Bluewave network. Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
                            Recharge.this.finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call,@NonNull  Throwable t) {
                        progressBar.ProgressBarDismiss();
                        Toast.makeText(getApplicationContext(), "Oops! something went wrong. We couldn't connect to Bluewave network. Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
                        Recharge.this.finish();

                    }
                });

            } catch (Exception e) {

                e.printStackTrace();
            }

        } else {

            Toast.makeText(getApplicationContext(), "Oops! something went wrong. We couldn't connect to Bluewave network. Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Hashes userName, accountCode and dynamicKey joined with no separator, so argument order
     * changes the result. The bytes come from the platform default charset. It returns 32
     * lowercase hex characters, or "" if MD5 is unavailable.
     */
    public static final String md5(final String userName, final String accountCode, final String dynamicKey) {
        String s = userName+accountCode+dynamicKey;
        String digested = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns the signed byte into 0 to 255, for example -1 becomes
                // "ff". A byte of 5 gives "5", which the loop pads to "05" so each byte takes
                // exactly two characters.
                String h = Integer.toHexString((0xFF) & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            Log.e("@@@@@@@@@@@",""+hexString.toString());
            digested = hexString.toString();
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digested;
    }

    /**
     * Same hashing as md5, but the order is nonce, then user name, then auth key. For example,
     * nonce "n1", user "u" and key "k" hash the string "n1uk".
     */
    public static final String md5_withNewNonce(final String newNonce, final String userName, final String authKey) {
        String s = newNonce+userName+authKey;
        String digested = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString((0xFF) & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            Log.e("@@@@@@@@@@@",""+hexString.toString());
            digested = hexString.toString();
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digested;
    }

    /**
     * Second step, using the server's fresh nonce and the signature made from it. It dismisses the
     * progressBar created by rechargeCard, so it expects that method to have run first.
     */
    public void rechargeCardWithNewNonce(String voucher, String account, String signature, String nonce) {

        Log.e("NewNonce==", voucher);
        Log.e("NewNonce==", account);
        Log.e("NewNonce==", signature);
        Log.e("NewNonce==", nonce);

        String action = "recharge";
        String user = "1";

        InternetConnection cd = new InternetConnection(getApplicationContext());


        if (cd.isConnectingToInternet()) {

            final ConnectionManager connectionManager;
            try {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                // The query carries the voucher, account, signature and nonce, so nothing is logged
                logging.setLevel(HttpLoggingInterceptor.Level.NONE);

                OkHttpClient httpClient = new OkHttpClient.Builder().addInterceptor(logging).build();

                //create a retrofit instance
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://recharge.example")
                        .client(httpClient)
                        .build();

                //create a connection manager instance
                connectionManager = new ConnectionManager(getApplicationContext());
                connectionManager.ConnectionManagerMethod();

                //define the client and send request to api server
                APIService apiService = retrofit.create(APIService.class);
                final Call<ResponseBody>  rechargeResponse = apiService.rechargeCard(action,user,voucher,account, signature, nonce);

                //handle the feedback from server
                rechargeResponse.enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                        // If reading the body fails, "NULL" is non-empty and lacks status=118, so
                        // it is reported as "Recharge Failed.".
                        String responseStr = "NULL";
                        try {
                            responseStr = new String(response.body().bytes());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if(TextUtils.isEmpty(responseStr)){
                            progressBar.ProgressBarDismiss();
                            Toast.makeText(getApplicationContext(), "Oops! something went wrong. We couldn't connect to Bluewave network. Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
                        }else{
                            Log.e("-rdWithNewNonce--", responseStr);
                            progressBar.ProgressBarDismiss();
                            // On status=118, result code 2 with MESSAGE "true" goes back to
                            // whoever started this screen for a result. Other replies set no
                            // result, so the caller sees the Activity default, RESULT_CANCELED.
                            if(responseStr.contains("status=118")){
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("MESSAGE","true");
                                setResult(2,resultIntent);
                                Toast.makeText(getApplicationContext(),"Recharge Success.",Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(getApplicationContext(),"Recharge Failed.",Toast.LENGTH_SHORT).show();
                            }
                        }

                        // The screen closes after any reply, whether it was success, failure or an
                        // empty body.
                        Recharge.this.finish();




                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call,@NonNull  Throwable t) {
                        progressBar.ProgressBarDismiss();
                        Toast.makeText(getApplicationContext(), "Oops! something went wrong. We couldn't connect to Bluewave network. Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
                        Recharge.this.finish();
                    }
                });

            } catch (Exception e) {

                e.printStackTrace();

            }


        } else {
            // When offline, only a toast is shown and the screen stays open.
            Toast.makeText(getApplicationContext(), "Oops! something went wrong. We couldn't connect to Bluewave network. Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
        }
    }
}
