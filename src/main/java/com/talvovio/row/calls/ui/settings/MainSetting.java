/*
 * A settings activity shows the cached account balance and has menu rows that open the logout,
 * message, transfer, recharge, account, about, rate and promo code screens. Transfer and recharge
 * are started for a result with request code 2. When either returns MESSAGE "true" and the device
 * is online, getBalance sends an authenticated Retrofit request and writes the returned balance to
 * both balance views and to preferences. The inner GetBalance task can instead fetch a plain-text
 * balance from a stored link on a background thread and format it before showing it.
 */
package com.talvovio.row.calls.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvovio.row.calls.R;
import com.talvovio.row.calls.Service.HeaderEncryption;
import com.talvovio.row.calls.data.networks.APIService;
import com.talvovio.row.calls.tinkerSupport.CustomPreferences;
import com.talvovio.row.calls.tinkerSupport.HDSupport;
import com.talvovio.row.calls.utils.InternetConnection;
import com.talvovio.row.calls.ui.about.About;
import com.talvovio.row.calls.ui.checkrate.CheckRates;
import com.talvovio.row.calls.ui.logout.Logout;
import com.talvovio.row.calls.ui.messagecenter.MessageCenter;
import com.talvovio.row.calls.ui.myprofile.Account;
import com.talvovio.row.calls.ui.promocode.PromoCode;
import com.talvovio.row.calls.ui.recharge.Recharge;
import com.talvovio.row.calls.ui.transfer.Transfer;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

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

/**
 * Keeps the most recently created screen in a static field so other code can reach it through
 * instance().
 */
public class MainSetting extends Activity {


    /**
     * Supplies the cached balance, access token, API domain, stage and user name. It is created in
     * onCreate, so getBalance only works on an activity that has already gone through onCreate.
     */
    CustomPreferences preferences;
    LinearLayout rechargeLayout, editAccountLayout, aboutLayout, backLayout,  transferLayout, promoCodeLayout,messageCenterLayout;
    LinearLayout checkRatesLayout;
    TextView balanceText;
    ImageView logoutImage;

    private static MainSetting instance;
    /**
     * Returns the stored screen. If none exists yet, it builds one with the plain constructor
     * rather than returning null. That object never runs onCreate, so its view and preferences
     * fields stay null.
     */
    @Nullable
    public static MainSetting instance() {
        if (instance == null) {
            instance = new MainSetting();
            return instance;
        } else

            return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colin_setting);
        // colour the status bar on Lollipop and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatus));
        }

        backLayout = (LinearLayout)findViewById(R.id.linear_back);
        balanceText = (TextView)findViewById(R.id.text_balance);
        rechargeLayout = (LinearLayout)findViewById(R.id.layout_recharge);
        editAccountLayout = (LinearLayout)findViewById(R.id.linear_editaccount);
        aboutLayout = (LinearLayout)findViewById(R.id.linear_about);
        checkRatesLayout = (LinearLayout)findViewById(R.id.linear_checkrates);
        transferLayout = (LinearLayout)findViewById(R.id.linear_transfer);
        messageCenterLayout = (LinearLayout)findViewById(R.id.linear_message_center);
        logoutImage = (ImageView)findViewById(R.id.linear_logout);
        promoCodeLayout = (LinearLayout)findViewById(R.id.linear_promo_code);


        // Overwrites the static field so that instance() returns the screen created most recently.
        instance=this;
        preferences = new CustomPreferences(MainSetting.this);




            // An empty cached balance and a null one (length() throws NullPointerException) both
            // show "0.00". Any other stored text is shown as it is.
            try {
                if (preferences.getBalance().length() > 0) {
                    balanceText.setText(preferences.getBalance());
                }else {
                    balanceText.setText("0.00");
                }
            } catch (NullPointerException err) {
                balanceText.setText("0.00");
            }


        logoutImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainSetting.this, Logout.class);
                MainSetting.this.startActivity(intent);
            }
        });
        messageCenterLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainSetting.this, MessageCenter.class);
                MainSetting.this.startActivity(intent);
            }
        });

        transferLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainSetting.this, Transfer.class);
                // Transfer shares request code 2 with Recharge, and onActivityResult refreshes the
                // balance only for that code.
                MainSetting.this.startActivityForResult(intent, 2);
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainSetting.this.finish();
            }
        });

        rechargeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainSetting.this, Recharge.class);
                MainSetting.this.startActivityForResult(intent,2);
            }
        });

        editAccountLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainSetting.this, Account.class);
                MainSetting.this.startActivity(intent);
            }
        });
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainSetting.this, About.class);
                MainSetting.this.startActivity(intent);
            }
        });
        checkRatesLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainSetting.this, CheckRates.class);
                MainSetting.this.startActivity(intent);
            }
        });
        promoCodeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainSetting.this, PromoCode.class);
                MainSetting.this.startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the child screen closes without setting a result. A missing MESSAGE
        // extra also leaves status null. Both throw NullPointerException, which the outer catch
        // swallows. Only a case-insensitive "true" triggers a refresh.
        if (requestCode == 2)
            try {
                String status = data.getStringExtra("MESSAGE");
                if (status.equalsIgnoreCase("true")){
                    // When offline, no request is made and the shown balance stays as it is.
                    if (new InternetConnection(this).isConnectingToInternet())
                        try {

                            getBalance();
                        }catch(Exception e){}
                    else
                        Toast.makeText(this, "Oops! something went wrong. We couldn\'t connect to Northwind network. Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
                }
            }catch(NullPointerException nullPointer){}


    }
    /**
     * Builds a new OkHttp client and Retrofit instance on every call, then enqueues the request
     * asynchronously. Retrofit on Android delivers the callbacks on the main thread, so they can
     * update views directly. Any exception during setup, such as a base URL that Retrofit rejects
     * for lacking a trailing slash, is printed and the balance is left unchanged.
     */
    public void getBalance() {
        try {

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // BASIC keeps the Authorization and API-KEY headers out of the log
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
            HeaderEncryption headerEncryption =new HeaderEncryption(preferences);
            headerEncryption.setAESValue();
            // The encrypted header is read back from preferences after setAESValue has run. It is
            // then Base64-encoded with NO_WRAP so the header value has no line breaks; getBytes
            // uses the platform default charset.
            String encryptedHeader = preferences.getEncryptionHeader();
            final String encodedHeader = Base64.encodeToString(encryptedHeader.getBytes(), Base64.NO_WRAP);

            OkHttpClient httpClient = new OkHttpClient().newBuilder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // Adds the three headers to every request through this client, and
                            // header() replaces any existing value with the same name. The access
                            // token is read when each request runs. encodedHeader was fixed once,
                            // when getBalance was called.
                            Request original = chain.request();
                            Request request = original.newBuilder()
                                    .header("Authorization", "Bearer "+preferences.getAccessToken())
                                    .header("API-KEY", ""+encodedHeader)
                                    .header("X-API-Key", ""+HDSupport.HEADER_X_API_KEY)
                                    .build();
                            return chain.proceed(request);
                        }
                    })
                    .addInterceptor(logging)
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(HDSupport.https+preferences.getAPIDomain())
                    .client(httpClient)
                    .build();
            APIService apiService =
                    retrofit.create(APIService.class);

            // No converter factory is added, so the call can only return a raw ResponseBody, which
            // is parsed by hand below.
            Call<ResponseBody> balanceCall = apiService.getBalance(preferences.getAPIStage(), preferences.getUserName());

            balanceCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, @NonNull final retrofit2.Response<ResponseBody> response) {
                    // A 400 or 401 reply changes nothing: the views and the stored balance keep
                    // their old values.
                    if (response.code() == 400 || response.code() == 401) {
                        // unauthorized responses are ignored
                    } else {
                        // If the body is null (NullPointerException) or reading it fails, "NULL"
                        // remains. It is not empty, so it reaches the JSON parser, which throws
                        // JSONException, and nothing is updated.
                        String replyText = "NULL";
                        try {
                            // bytes() reads the whole body and closes it. The text is decoded with
                            // the default charset.
                            replyText = new String(response.body().bytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (NullPointerException err) {
                        }
                        if (!TextUtils.isEmpty(replyText)){
                            try {
                                JSONObject jObject = new JSONObject(replyText);
                                // A missing "status" or "balance" key makes getString throw
                                // JSONException, so a partial reply updates nothing.
                                String statusStr = jObject.getString("status");
                                // When status is true, the balance string is used exactly as sent,
                                // with no rounding. It goes to the shared HDSupport view, the
                                // local view and preferences. Any other status zeroes both views
                                // but keeps the stored balance.
                                if (statusStr.equalsIgnoreCase("true")) {
                                    String balStr = jObject.getString("balance");
                                    HDSupport.balance_txt.setText(balStr);
                                    balanceText.setText(balStr);
                                    preferences.setBalance(balStr);
                                    Log.e("Balance onCreate ", "balance " + replyText);
                                } else {
                                    HDSupport.balance_txt.setText("0.00");
                                    balanceText.setText("0.00");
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
        } catch ( Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner class, so it can write balanceText. It keeps its own preferences object.
     * fetchBalance runs on a worker thread, and onPostExecute runs on the UI thread after it.
     * AsyncTask makes the succeeded flag, set in the background, visible to onPostExecute.
     */
    public class GetBalance extends AsyncTask<Object, Void, String> {

        boolean succeeded = false;
        CustomPreferences preferences;
        public GetBalance() {
            preferences = new CustomPreferences(MainSetting.this);
        }
        @Override
        protected String doInBackground(Object... params) {
            String responseStr = fetchBalance();
            return responseStr;
        }

        @Override
        protected void onPostExecute(String responseStr) {
            try {
                // responseStr is null when the request threw or the reply was not successful. In
                // that case, and when the text is blank after trimming, the display is left as it
                // was.
                if (responseStr != null) {
                    responseStr = responseStr.trim();
                    if (responseStr.length() > 0)
                        try {

                            if (succeeded) {
                                // These two reply texts are matched anywhere in the body. Both
                                // show and store "0.00", and they are checked before any number
                                // parsing.
                                if (responseStr.contains("???")) {
                                    balanceText.setText("0.00");
                                    preferences.setBalance("0.00");
                                } else
                                if (responseStr.contains("Invalid Account")) {
                                    balanceText.setText("0.00");
                                    preferences.setBalance("0.00");
                                } else
                                if (responseStr.contains(" ")) {
                                    String[] responseSplit = responseStr.split("\\s+");
                                    double balVal = Double.parseDouble(responseSplit[0]);
                                    // "#.##" keeps at most two decimals and drops trailing zeros,
                                    // using the default locale's separator. For example, 10.256
                                    // gives "10.26", 7.00 gives "7", and 0.5 gives ".5" because no
                                    // integer digit is required.
                                    DecimalFormat df = new DecimalFormat("#.##");
                                    String balFormatted = df.format(balVal);
                                    balanceText.setText(balFormatted);
                                    preferences.setBalance(balFormatted);
                                } else {
                                    double balVal = Double.parseDouble(responseStr);
                                    DecimalFormat df = new DecimalFormat("#.##");
                                    String balFormatted = df.format(balVal);
                                    balanceText.setText(balFormatted);
                                    preferences.setBalance(balFormatted);
                                }
                            } else {
                                balanceText.setText("0.00");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            balanceText.setText("0.00");

                        }
                }
            } catch (Exception e) {
                balanceText.setText("0.00");

            }

        }

        /**
         * Makes a blocking call, so it must not run on the main thread. Each of connect, write and
         * read may take up to 10 seconds. It returns the body text only for a 2xx reply, and null
         * otherwise.
         */
        private String fetchBalance() {
            String responseStr = null;
            try {
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(10000, TimeUnit.MILLISECONDS)
                        .writeTimeout(10000, TimeUnit.MILLISECONDS)
                        .readTimeout(10000, TimeUnit.MILLISECONDS)
                        .build();
                // The user name is appended to the stored link without URL encoding, so the link
                // must already end where the user name belongs.
                String link = preferences.getBalanceLink() + preferences.getUserName();
                Request request = new Request.Builder()
                        .url(link)
                        .build();
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    try {
                        // string() reads the whole body and closes the response. The unsuccessful
                        // branch closes it explicitly instead.
                        responseStr = response.body().string();
                        succeeded = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        succeeded = false;
                    }
                } else {
                    response.close();
                    succeeded = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseStr;
        }
    }


}
