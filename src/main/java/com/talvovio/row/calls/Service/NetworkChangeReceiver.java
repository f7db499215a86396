/*
 * Asks the server for current calling settings and applies any that changed. ChangeServiceCode
 * first refreshes the encrypted header through HeaderEncryption and builds an OkHttp client that
 * stamps three headers on every request. It then records the network type in
 * HDSupport.networkConnection and queues the service-code call. A successful reply carries an
 * encrypted "data" field; once decrypted, its values land in this object's fields. setNewSettings
 * then compares them against CustomPreferences and pushes each differing value to
 * hdLibPreferences, so the fields must be filled before it runs.
 */
package com.talvovio.row.calls.Service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.talvovio.row.calls.data.networks.APIService;
import com.talvovio.row.calls.tinkerLibs.hdLibPreferences;
import com.talvovio.row.calls.tinkerSupport.CustomPreferences;
import com.talvovio.row.calls.tinkerSupport.HDSupport;
import com.talvovio.row.calls.utils.InternetConnection;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.mediastream.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

public class NetworkChangeReceiver {
    /**
     * These fields are filled from the decrypted reply before setNewSettings reads them. They
     * start as null, with stage as "", and keep the last received values between calls on the same
     * instance.
     */
    String stage = "";
    @Nullable
    String domain = null, proxy = null, transport = null,
            apiDomain = null, tunnelPort = null, tunnelHost = null, tunnelMode = null;


    /**
     * Does nothing when InternetConnection reports no connection. Any exception while preparing
     * the request, including one thrown by encryption, is printed and no call is made.
     */
    public void ChangeServiceCode(final Context c) {
        InternetConnection internetConnection = new InternetConnection(c);
        final CustomPreferences preferences = new CustomPreferences(c);
        if (internetConnection.isConnectingToInternet()) {
            try {
                //Code for Encryption
                HeaderEncryption headerEncryption = new HeaderEncryption(preferences);
                // Must run first, because it stores the fresh encrypted value that the next line
                // reads back.
                headerEncryption.setAESValue();

                // NO_WRAP keeps the Base64 output on one line, since the default flag inserts line
                // breaks that a header value cannot hold. This value is captured once, while the
                // access token is read again each time a request passes the interceptor.
                final String apiKeyHeader = Base64.encodeToString(preferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);

                OkHttpClient client = new OkHttpClient().newBuilder()
                        .addInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Request original = chain.request();
                                Request.Builder requestBuilder = original.newBuilder()
                                        .header("Authorization", "Bearer " + preferences.getAccessToken())     //Authorization => value
                                        .header("API-KEY", "" + apiKeyHeader)         //API-KEY => value
                                        .header("X-API-Key", "" + HDSupport.HEADER_X_API_KEY)         //X-API-Key => value
                                        ;
                                Request request = requestBuilder.build();
                                return chain.proceed(request);
                            }
                        }).build();

                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(HDSupport.https + preferences.getAPIDomain())
                        .client(client)
                        .build();

                // Runs before the call is built because HDSupport.networkConnection is passed as
                // one of its arguments. With no active network, the previous value is sent
                // unchanged.
                getInternetType(c);
                retrofit.create(APIService.class).serviceCodeApi(preferences.getAPIStage(), preferences.getUserName(), "2266", HDSupport.networkConnection, preferences.getCountryCode()).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {

                        String responseString = "NULL";
                        Log.e("response.code()" + response.code(), "");
                        // Replies with status 400 or 401 are ignored entirely, leaving every
                        // stored setting as it was.
                        if (response.code() != 400 && response.code() != 401) {
                            try {
                                // A null body throws here and is printed, and the text stays
                                // "NULL". That text is not a JSON object, so the parse below fails
                                // and the failure is dropped silently.
                                responseString = new String(response.body().bytes());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (!TextUtils.isEmpty(responseString)) {
                                    try {
                                        JSONObject object = new JSONObject(responseString);
                                        if (object.getString("status").equalsIgnoreCase("true")) {
                                            // decryptString prints the error and returns null when
                                            // decryption fails, instead of throwing.
                                            String encryptedData = object.getString("data");
                                            // Decrypt data
                                            encryptedData = EncryptionAES.decryptString(encryptedData);
                                            try {
                                                JSONObject objectData = new JSONObject(encryptedData);
                                                if (objectData.getString("status").equalsIgnoreCase("true")) {
                                                    // All eight keys are read before any preference is
                                                    // touched. If one is missing, getString throws
                                                    // JSONException and no preference changes, though
                                                    // fields assigned before the missing key keep their
                                                    // new values.
                                                    domain = objectData.getString("domain");
                                                    proxy = objectData.getString("proxy");
                                                    stage = objectData.getString("stage");
                                                    transport = objectData.getString("transport");
                                                    apiDomain = objectData.getString("api_domain");
                                                    tunnelPort = objectData.getString("tunnelPort");
                                                    tunnelHost = objectData.getString("tunnelhost");
                                                    tunnelMode = objectData.getString("tunnelMode");

                                                    try {
                                                        // A NullPointerException inside, for example when a
                                                        // stored setting is null, abandons the remaining
                                                        // comparisons. The launch flag, stage and domain
                                                        // below are still saved.
                                                        setNewSettings(preferences);
                                                    } catch (NullPointerException ignore) {

                                                    }

                                                    // These are saved after the request was built, so a
                                                    // new API domain only affects later calls.
                                                    preferences.setNewLaunch(false);
                                                    preferences.setAPIStage(stage);
                                                    preferences.setAPIDomain(apiDomain);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (JSONException e) {
                                    }
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Network failures are ignored; stored settings stay untouched and no retry is
                    // made here.
                    @Override
                    public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each group is compared and written separately, so only changed groups reach
     * hdLibPreferences. Proxy, domain and transport always go to account index 0.
     */
    private void setNewSettings(CustomPreferences preferences) {
        hdLibPreferences preferencesHD = hdLibPreferences.instance();

        //Tunnel details updates
        if (!preferences.getTunnelHost().equals(tunnelHost) || !preferences.getTunnelPort().equals(tunnelPort)
                || !preferences.getTunnelMode().equals(tunnelMode)) {
            // Reached when any one of host, port or mode differs, and then all three are
            // rewritten. For example, an unchanged host and port with mode going from "disable" to
            // "enable" still rewrites all three, then pushes host, port and mode onward.
            preferences.setTunnelPort(tunnelPort);
            preferences.setTunnelHost(tunnelHost);
            preferences.setTunnelMode(tunnelMode);
            //Set tunnel for hdLibPreferences
            if (preferences.getTunnelMode().equalsIgnoreCase("enable")) {
                // Mode is compared without regard to case. A value other than "enable" or
                // "disable" is stored in CustomPreferences but never passed on.
                preferencesHD.setTunnelHost(preferences.getTunnelHost());
                try {
                    // A port that is not a number, such as "abc", is printed and skipped, while
                    // host and mode are still set.
                    preferencesHD.setTunnelPort(Integer.parseInt(preferences.getTunnelPort()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                preferencesHD.setTunnelMode(preferences.getTunnelMode());
            } else if (preferences.getTunnelMode().equalsIgnoreCase("disable")) {
                preferencesHD.setTunnelMode(preferences.getTunnelMode());
            }
        }

        //Proxy update
        if (!preferences.getProxy().equals(proxy)) {
            // The comparison above calls equals on the stored value, so a null stored proxy throws
            // before this line is reached.
            preferences.setProxy(proxy);
            try {
                preferencesHD.setAccountProxy(0, preferences.getProxy());
            } catch (NullPointerException nullPointerException) {
                nullPointerException.printStackTrace();
            }
        }

        //Domain name update
        if (!preferences.getDomain().equals(domain)) {
            preferences.setDomain(domain);
            try {
                preferencesHD.setAccountDomain(0, preferences.getDomain());
            } catch (NullPointerException nullPointerException) {
                nullPointerException.printStackTrace();
            }
        }

        // Set transport
        if (!preferences.getTransport().equals(transport)) {
            preferences.setTransport(transport);
            try {
                preferencesHD.setAccountTransport(0, preferences.getTransport());
            } catch (NullPointerException nullPointerException) {
                nullPointerException.printStackTrace();
            }
        }
    }
    /**
     * Writes only when a network is active: Wi-Fi gives "Wi_Fi", and every other type, such as
     * mobile, gives "3G".
     */
    private void getInternetType(Context context) {

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) { // connected to the internet

            boolean isWiFi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
            if (isWiFi) {
                HDSupport.networkConnection = "Wi_Fi";
            } else {
                HDSupport.networkConnection = "3G";
            }
        }
    }

    /**
     * Uses the same classification as getInternetType but returns the result instead of storing
     * it. It returns "" when there is no active network.
     */
    public static String getInternetNetwork(Context context) {
        String networkType = "";

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) { // connected to the internet

            boolean isWiFi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;

            if (isWiFi) {
                networkType = "Wi_Fi";
            } else {
                networkType = "3G";
            }
        }
        return networkType;
    }
}
