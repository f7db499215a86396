package com.talvovio.row.calls.ui.launcher;

import android.content.Context;
import android.support.annotation.NonNull;

import com.talvovio.row.calls.data.networks.APIService;
import com.talvovio.row.calls.tinkerSupport.CustomPreferences;
import com.talvovio.row.calls.tinkerSupport.HDSupport;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.mediastream.Log;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Fetches the domain config (the API domain and stage) and stores it in the preferences.
 */
public class LauncherMethod {
    private final Context context;

    public LauncherMethod(Context context) {
        this.context = context;
    }

    /**
     * On any failure the stored domain and stage stay as they were.
     */
    public void getDomainAPI() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(HDSupport.googleStorageBase).build();
        retrofit.create(APIService.class).initRequestWithPath(HDSupport.googleStorageInitial).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    CustomPreferences preferences = new CustomPreferences(context);
                    preferences.setAPIDomain(object.getString("apiDomain"));
                    preferences.setAPIStage(object.getString("stage"));
                } catch (IOException | JSONException | NullPointerException e) {
                    Log.e("Domain config not read: ", e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("Domain config not fetched: ", t);
            }
        });
    }
}
