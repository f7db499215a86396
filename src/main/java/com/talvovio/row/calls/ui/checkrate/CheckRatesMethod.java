/*
 * Fetches a calling rate for a number and account from a remote API and turns it into minutes of
 * talk time, then shows or stores the result. Each public request method builds its own OkHttp
 * client, whose interceptor adds a bearer token, an encoded API key and a fixed key header; it
 * wraps that client in Retrofit and enqueues one request. CheckRatesNew fills rate views held
 * statically on CheckRates. CheckHome writes minutes into views the caller passes in and saves the
 * country and rate in CustomPreferences. checkRateInCallingScreen quietly stores balance, rate and
 * message in static HDSupport fields, and a 400 or 401 reply starts a token refresh without
 * retrying.
 */
package com.talvovio.row.calls.ui.checkrate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvovio.row.calls.Service.HeaderEncryption;
import com.talvovio.row.calls.Service.RefreshToken;
import com.talvovio.row.calls.data.networks.APIService;
import com.talvovio.row.calls.tinkerSupport.CustomPreferences;
import com.talvovio.row.calls.tinkerSupport.HDSupport;
import com.talvovio.row.calls.utils.CustomProgressBar;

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

/**
 * Holds the request inputs given at construction. All three request methods send the same base
 * URL, mobile value and account ID, and read the token, stage and balance from CP when they run.
 */
public class CheckRatesMethod {
    private String strBaseUrl;
    private String strAccountID;
    /**
     * Sent as the number parameter. checkRateInCallingScreen strips it to digits in place, and
     * CheckHome parses it as an integer country id after a successful reply.
     */
    private String strMobile;
    private CustomPreferences CP;
    private Context mContext;
    /**
     * Created by CheckRatesNew, and by CheckHome only when isProgressVisible is true;
     * checkRateInCallingScreen never uses it.
     */
    CustomProgressBar progressBar;

    public CheckRatesMethod(Context context, String baseUrl, String mobile, String accountID, CustomPreferences customPreferences) {
        mContext = context;
        strBaseUrl = baseUrl;
        strMobile = mobile;
        strAccountID = accountID;
        CP = customPreferences;
    }

    /**
     * Shows a progress bar and requests the rate. On success it divides the stored balance by the
     * rate to get whole minutes, then shows them on the CheckRates screen. Every failure path ends
     * in a logged exception or a "Please try again" toast.
     */
    public void CheckRatesNew() {
        try {
            progressBar = new CustomProgressBar(mContext);
            progressBar.ProgressBarShow();
            final HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            // BASIC keeps the auth and API key headers out of the log
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            HeaderEncryption myHeader = new HeaderEncryption(CP);

            // Runs before the encryption header is read, so the API key below is built from
            // whatever state this call leaves in CP.
            myHeader.setAESValue();
            // NO_WRAP keeps the Base64 text on one line, since a header value cannot contain line
            // breaks.
            final String apiKey = Base64.encodeToString(CP.getEncryptionHeader().getBytes(), Base64.NO_WRAP);
            OkHttpClient client = new OkHttpClient().newBuilder()

                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request original = chain.request();
                            Request.Builder requestBuilder = original.newBuilder()
                                    .header("Authorization", "Bearer " + CP.getAccessToken())
                                    .header("API-KEY", "" + apiKey)
                                    .header("X-API-Key", "" + HDSupport.HEADER_X_API_KEY);
                            Request request = requestBuilder.build();
                            return chain.proceed(request);
                        }
                    })
                    .addInterceptor(httpLoggingInterceptor)
                    .build();
            // No converter factory is added, so the call can only return a raw ResponseBody, which
            // is parsed by hand below.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(strBaseUrl)
                    .client(client)
                    .build();
            APIService apiService = retrofit.create(APIService.class);
            Call<ResponseBody> call = apiService.getCheckRate(CP.getAPIStage(), strMobile, strAccountID);
            // enqueue returns at once. On Android, Retrofit delivers these callbacks on the main
            // thread, which the toasts and view updates rely on.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                    // Treats 400 and 401 as an expired token: it starts a refresh and asks the
                    // user to try again, but does not resend this request.
                    if (response.code() == 400 || response.code() == 401) {
                        new RefreshToken(CP, mContext).RefreshToken();
                        Toast.makeText(mContext, "please try again", Toast.LENGTH_SHORT).show();
                        progressBar.ProgressBarDismiss();
                    } else {
                        progressBar.ProgressBarDismiss();
                        // If the body is null, the NullPointerException is swallowed and this
                        // "NULL" stays. It is not empty, so JSON parsing throws and the toast
                        // below is shown.
                        String responseString = "NULL";
                        try {
                            // bytes() reads the whole body and closes it, and the String uses the
                            // platform default charset.
                            responseString = new String(response.body().bytes());
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        } catch (NullPointerException ignored) {
                        }
                        try {
                            if (TextUtils.isEmpty(responseString)) {
                                Toast.makeText(mContext, "Please try again ", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseString);
                                    String checkRateStatus = jsonObject.getString("status");
                                    // getString turns a JSON boolean true into "true" as well, so
                                    // both a string and a boolean status pass this test.
                                    if (checkRateStatus.equals("true")) {
                                        String rate = jsonObject.getString("rate");
                                        if (CP.getBalance() != null) {
                                            String AccountBalance = CP.getBalance();
                                            // Drops every minus sign, so a balance of "-12.50" is
                                            // treated as 12.50.
                                            AccountBalance = AccountBalance.replace("-", "");
                                            double balance = Double.parseDouble(AccountBalance);
                                            double ratePerMin = Double.parseDouble(rate);
                                            // Rounds to the nearest minute. For example, a balance
                                            // of 10 at a rate of 0.3 gives 33.33, shown as 33, and
                                            // a rate of 0.4 gives exactly 25.
                                            int minutes = (int) Math.round(balance / ratePerMin);
                                            CheckRates.minutesLeft.setText("You have  : " + minutes + " minutes left.");
                                            CheckRates.ratePerMinute.setText(rate + " credits per minute");

                                            // Reveals the result panel and swaps the country
                                            // picker for plain code text. The phone field can then
                                            // no longer be focused or tapped.
                                            expand(CheckRates.rateValueLayout);
                                            CheckRates.rechargeLayout.setVisibility(View.GONE);
                                            CheckRates.countryCodePicker.setVisibility(View.GONE);
                                            CheckRates.countryCodeText.setVisibility(View.VISIBLE);
                                            CheckRates.phoneNumberInput.setFocusable(false);
                                            CheckRates.phoneNumberInput.setFocusableInTouchMode(false);
                                            CheckRates.phoneNumberInput.setClickable(false);
                                        } else {
                                            Toast.makeText(mContext, "Please try again", Toast.LENGTH_SHORT).show();
                                        }

                                    } else {
                                        Toast.makeText(mContext, "Please try again", Toast.LENGTH_SHORT).show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(mContext, "Please try again", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                    // Covers network errors and replies that could not be read. Only here and in
                    // the two branches above is the bar dismissed without any parsing.
                    progressBar.ProgressBarDismiss();
                    Toast.makeText(mContext, "Please try again ", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the same request as CheckRatesNew but reports into the caller's views: txtCountryRate
     * gets text such as "33Min", and imagePath is a drawable resource id set on imageView. On
     * success, strMobile is saved as the selected country id and the rate is saved as that
     * country's rate.
     */
    public void CheckHome(final TextView txtCountryRate, final ImageView imageView, final int imagePath, final boolean isProgressVisible) {

        try {
            // progressBar exists only when isProgressVisible is true, so every dismiss below is
            // guarded by it.
            if (isProgressVisible) {
                progressBar = new CustomProgressBar(mContext);
                progressBar.ProgressBarShow();
            }
            final HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            // BASIC keeps the auth and API key headers out of the log
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            HeaderEncryption myHeader = new HeaderEncryption(CP);
            myHeader.setAESValue();

            // Read after setAESValue, in the same order as in CheckRatesNew.
            final String encryptData = CP.getEncryptionHeader();
            final String apiKey = Base64.encodeToString(encryptData.getBytes(), Base64.NO_WRAP);

            OkHttpClient client = new OkHttpClient().newBuilder()

                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request original = chain.request();
                            Request.Builder requestBuilder = original.newBuilder()
                                    .header("Authorization", "Bearer " + CP.getAccessToken())
                                    .header("API-KEY", "" + apiKey)
                                    .header("X-API-Key", "" + HDSupport.HEADER_X_API_KEY);
                            Request request = requestBuilder.build();
                            return chain.proceed(request);
                        }
                    })
                    .addInterceptor(httpLoggingInterceptor)
                    .build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(strBaseUrl)
                    .client(client)
                    .build();
            APIService apiService = retrofit.create(APIService.class);
            Call<ResponseBody> call = apiService.getCheckRate(CP.getAPIStage(), strMobile, strAccountID);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                    // Same 400/401 handling as CheckRatesNew. The bar is dismissed only if this
                    // call created one.
                    if (response.code() == 400 || response.code() == 401) {
                        new RefreshToken(CP, mContext).RefreshToken();
                        Toast.makeText(mContext, "please try again", Toast.LENGTH_SHORT).show();
                        if (isProgressVisible){
                        progressBar.ProgressBarDismiss();}
                    } else {

                        if (isProgressVisible){

                            progressBar.ProgressBarDismiss();}

                        // A null body leaves "NULL", which ends in a logged JSONException and no
                        // toast here (CheckRatesNew shows one).
                        String responseString = "NULL";
                        try {
                            responseString = new String(response.body().bytes());
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        } catch (NullPointerException ignored) {
                        }
                        try {
                            if (TextUtils.isEmpty(responseString)) {
                                Toast.makeText(mContext, "Please try again ", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseString);
                                    String checkRateStatus = jsonObject.getString("status");
                                    if (checkRateStatus.equals("true")) {
                                        String rate = jsonObject.getString("rate");


                                        if (CP.getBalance() != null) {
                                            String AccountBalance = CP.getBalance();
                                            AccountBalance = AccountBalance.replace("-", "");
                                            double balance = Double.parseDouble(AccountBalance);
                                            double ratePerMin = Double.parseDouble(rate);
                                            int minutes = (int) Math.round(balance / ratePerMin);
                                            // A strMobile that is not a plain integer throws here.
                                            // The outer catch then only logs it, so nothing is
                                            // saved and neither view changes, even though the
                                            // minutes were already computed.
                                            int countryId = Integer.parseInt(strMobile);
                                            // Country and rate are saved before the views change,
                                            // so both are stored whenever the text is set.
                                            CP.setSelectCountry(countryId);
                                            CP.setSelectCountryRate(rate);
                                            txtCountryRate.setText(minutes + "Min");
                                            // The icon is set only on this success path, so the
                                            // caller's image stays as it was after any failure.
                                            imageView.setImageResource(imagePath);

                                        } else {
                                            Toast.makeText(mContext, "Please try again", Toast.LENGTH_SHORT).show();
                                        }

                                    } else {
                                        Toast.makeText(mContext, "Please try again", Toast.LENGTH_SHORT).show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                    if (isProgressVisible){
                    progressBar.ProgressBarDismiss();}
                    Toast.makeText(mContext, "Please try again ", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the rate for the calling screen through getCallingRate, with no progress bar and no
     * toasts. Results reach the rest of the app only through HDSupport static fields. A failed
     * call, a refresh or a false status leaves those fields at their last values.
     */
    public void checkRateInCallingScreen() {
        final HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        try {
            // BASIC keeps the auth and API key headers out of the log
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            HeaderEncryption myHeader = new HeaderEncryption(CP);
            myHeader.setAESValue();

            final String encryptData = CP.getEncryptionHeader();
            final String apiKey = Base64.encodeToString(encryptData.getBytes(), Base64.NO_WRAP);


            OkHttpClient client = new OkHttpClient().newBuilder()

                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request original = chain.request();
                            Request.Builder requestBuilder = original.newBuilder()
                                    .header("Authorization", "Bearer " + CP.getAccessToken())
                                    .header("API-KEY", "" + apiKey)
                                    .header("X-API-Key", "" + HDSupport.HEADER_X_API_KEY);
                            Request request = requestBuilder.build();
                            return chain.proceed(request);
                        }
                    })
                    .addInterceptor(httpLoggingInterceptor)
                    .build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(strBaseUrl)
                    .client(client)
                    .build();
            // Strips everything but digits, so "+1 (23) 45" becomes "12345". This rewrites the
            // field itself, so any later call on this object also sends the stripped value.
            strMobile = strMobile.replaceAll("[^0-9]", "");
            APIService apiService = retrofit.create(APIService.class);
            Call<ResponseBody> call = apiService.getCallingRate(CP.getAPIStage(), strMobile, strAccountID);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                    // Starts a token refresh but shows nothing to the user and does not resend the
                    // request.
                    if (response.code() == 400 || response.code() == 401) {
                        new RefreshToken(CP, mContext).RefreshToken();

                    } else {
                        // A null body leaves "NULL", which fails JSON parsing and is only logged.
                        String responseString = "NULL";
                        try {
                            responseString = new String(response.body().bytes());
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        } catch (NullPointerException ignored) {
                        }
                        try {
                            if (!TextUtils.isEmpty(responseString)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseString);
                                    String status = jsonObject.getString("status");
                                    if (status.equals("true")) {
                                        String rate = jsonObject.getString("rate");

                                        // These defaults stay when parsing fails. If "balance" is
                                        // not numeric, both values stay 0. If only the rate is not
                                        // numeric, the balance is kept and the rate stays 0.
                                        double balance = 0;
                                        double ratePerMin = 0;
                                        try {
                                            // Unlike the other two methods, the balance comes from
                                            // this reply rather than from CP. A missing "balance"
                                            // key throws a JSONException, and nothing is stored.
                                            balance = Double.parseDouble(jsonObject.getString("balance"));
                                            ratePerMin = Double.parseDouble(rate);

                                        } catch (NumberFormatException ignored) {

                                        }
                                        // Read after the numbers. If "message" is missing, the
                                        // JSONException skips all three assignments below, even
                                        // when the numbers parsed.
                                        String message = jsonObject.getString("message");

                                        // The three fields are written together, only after every
                                        // key has been read.
                                        HDSupport.accountBalance = balance;
                                        HDSupport.ratePerMinute = ratePerMin;
                                        HDSupport.message = message;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Failures are ignored, and the HDSupport fields keep their previous values.
                @Override
                public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides linearLayoutFrom out to the left and linearLayoutTo in from the right, each over 1000
     * ms. This four-argument TranslateAnimation constructor takes absolute pixel offsets.
     */
    private void fadeIn(@NonNull final LinearLayout linearLayoutFrom, @NonNull final LinearLayout linearLayoutTo) {
        TranslateAnimation animate = new TranslateAnimation(
                1000,                 // fromXDelta
                0,                   // toXDelta
                0,  // fromYDelta
                0);

        TranslateAnimation animate2 = new TranslateAnimation(0, -1000, 0, 0);
        animate2.setDuration(1000);
        // setFillAfter keeps each view at its end offset once the animation finishes, instead of
        // snapping back.
        animate2.setFillAfter(true);
        animate2.start();
        animate.setDuration(1000);
        animate.setFillAfter(true);
        animate.start();
        // Makes the incoming layout visible as soon as its slide begins.
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                linearLayoutTo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        linearLayoutFrom.startAnimation(animate2);
        linearLayoutTo.startAnimation(animate);
        // The visibility is set right after the animations start rather than in onAnimationEnd.
        linearLayoutFrom.setVisibility(View.GONE);
        linearLayoutTo.setVisibility(View.VISIBLE);

    }


    /**
     * Grows v from one pixel to its natural height, then leaves it at WRAP_CONTENT. v must already
     * have a parent that has been laid out, since the parent's width is used for measuring, and v
     * must have layout params.
     */
    public static void expand(View v) {
        // Measures at the parent's exact width with no height limit, which gives the height v
        // needs for its current content.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int targetHeight = v.getMeasuredHeight();

        // Collapses v to one pixel before making it visible, so it starts from near zero rather
        // than showing at full size for a frame.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the final frame the height becomes WRAP_CONTENT instead of the measured
                // number, so v still fits later content changes. Before that it is a fraction of
                // the target, for example 120 px at the halfway point of a 240 px target.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Tells the framework that this animation changes the view's size, not just how it
                // is drawn.
                return true;
            }
        };

        // The duration is one millisecond per density-independent pixel. For example, 300 px at
        // density 2.0 runs for 150 ms, and taller views take longer to expand.
        animation.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(animation);
    }
}
