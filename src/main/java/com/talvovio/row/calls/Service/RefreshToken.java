/*
 * Exchanges the stored credentials and tokens for a new access token and refresh token.
 * RefreshToken first regenerates the encrypted header through HeaderEncryption, then builds an
 * OkHttp client that adds the API-KEY and X-API-Key headers. It queues the refresh call against
 * the stored API domain and stage. On a reply whose status is "true", both tokens are written back
 * to CustomPreferences; every failure path leaves the old tokens in place.
 */
package com.talvovio.row.calls.Service;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import com.talvovio.row.calls.data.networks.APIService;
import com.talvovio.row.calls.tinkerSupport.CustomPreferences;
import com.talvovio.row.calls.tinkerSupport.HDSupport;
import com.talvovio.row.calls.utils.InternetConnection;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

public class RefreshToken {
    CustomPreferences preferences;
    Context context;

    public RefreshToken(CustomPreferences customPreferences, Context mcontext) {
        this.preferences = customPreferences;
        this.context = mcontext;
    }

    /**
     * A method with the class's name, not a constructor. It reads and writes through a fresh
     * CustomPreferences built from the stored context, not the instance given to the constructor,
     * and does nothing when InternetConnection reports no connection.
     */
    public void RefreshToken() {
        InternetConnection internetConnection = new InternetConnection(context);
        final CustomPreferences preferences = new CustomPreferences(context);

        if (internetConnection.isConnectingToInternet()) {
            try {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                // Request bodies carry the password and tokens, so they are not logged
                logging.setLevel(HttpLoggingInterceptor.Level.NONE);

                HeaderEncryption headerEncryption = new HeaderEncryption(preferences);
                // Must come before the next line, which reads back the encrypted value this call
                // stores.
                headerEncryption.setAESValue();
                // NO_WRAP keeps the Base64 text on one line so it can be sent as a header value.
                final String encryptedBody = Base64.encodeToString(preferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);


                OkHttpClient client = new OkHttpClient().newBuilder()
                        .addInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Request original = chain.request();
                                // Unlike the service-code request, no Authorization header is
                                // added; the current access and refresh tokens travel as call
                                // arguments instead.
                                Request.Builder requestBuilder = original.newBuilder()
                                        .header("API-KEY", "" + encryptedBody)     //API-KEY => value
                                        .header("X-API-Key", "" + HDSupport.HEADER_X_API_KEY)         //X-API-Key => value
                                        ;
                                Request request = requestBuilder.build();
                                return chain.proceed(request);
                            }
                        })
                        .addInterceptor(logging)
                        .build();

                // The base URL is only the scheme constant plus the stored API domain, so that
                // domain must already be saved, for example by DomainUpdate, before this runs.
                String PURL = HDSupport.https + preferences.getAPIDomain();
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(PURL)
                        .client(client)
                        .build();

                    retrofit.create(APIService.class).getRefreshToken(preferences.getAPIStage(), preferences.getUserName(), preferences.getPassword(), preferences.getAccessToken(), preferences.getRefreshToken())
                            .enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {

                                    String responseString = "NULL";
                                    try {
                                        // On an error status the body is null. The
                                        // NullPointerException is swallowed and the text stays
                                        // "NULL", which fails to parse as a JSON object and is
                                        // only printed.
                                        responseString = new String(response.body().bytes());
                                    } catch (IOException ioException) {
                                        ioException.printStackTrace();
                                    } catch (NullPointerException e) {
                                    }
                                    try {
                                        if (!TextUtils.isEmpty(responseString)) {
                                            try {
                                                JSONObject object = new JSONObject(responseString);
                                                if (object.getString("status").equalsIgnoreCase("true")) {
                                                    // Both tokens are read before either is stored, so a
                                                    // reply missing refresh_token stores neither.
                                                    String accessToken = object.getString("access_token");
                                                    String refreshToken = object.getString("refresh_token");
                                                    preferences.setAccessToken(accessToken);
                                                    preferences.setRefreshToken(refreshToken);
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

                                // A network failure is ignored; the old tokens stay in place and
                                // no retry happens here.
                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                }
                            });
            } catch (Exception e) {
                // Any exception while preparing the request is printed, and no request is sent.
                e.printStackTrace();
            }
        }
    }

}
