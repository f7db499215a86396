/*
 * Declares the HTTP endpoints for Retrofit, which generates the implementation. Each method
 * returns an unexecuted Call<ResponseBody>: nothing is sent until the caller invokes execute() or
 * enqueue(), and the caller gets back the raw body to parse. Most endpoints are POSTs under a
 * caller-supplied first path segment, stage, with every argument sent in the URL query string and
 * no request body declared. Two GETs build their URL from a caller value, and two more share the
 * addFundAPI.jsp endpoint.
 */
package com.talvovio.row.calls.data.networks;

import android.support.annotation.NonNull;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface APIService {


    /**
     * Requests the host root and sends url as the fdyurl query parameter. Retrofit URL-encodes the
     * value, so a full URL can be passed as it is.
     */
    @GET("/")
    @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
    @NonNull
    Call<ResponseBody> initRequestWithParam(@Query("fdyurl") String url);

    @GET("{path}")
    @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
    @NonNull
    Call<ResponseBody> initRequestWithPath(@Path("path") String url);

    @POST("/{stage}/profile")
    @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
    @NonNull
    Call<ResponseBody> getProfile(@Path("stage") String stage, @Query("mobile") String number,
                                  @Query("device_id") String device_id,
                                  @Query("country") String country,
                                  @Query("account_id") String account_id,
                                  @Query("fcm_key") String fcm_key,
                                  @Query("device_type") String device_type,
                                  @Query("password") String password);


    @POST("/{stage}/voucher_recharge")
    @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
    @NonNull
    Call<ResponseBody> getVoucher(@Path("stage") String stage, @Query("mobile") String number, @Query("voucher") String voucher_no);


    @POST("/{stage}/balance")
    @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
    @NonNull
    Call<ResponseBody> getBalance(@Path("stage") String stage, @Query("mobile") String number);

    @POST("/{stage}/rates")
    @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
    @NonNull
    Call<ResponseBody> getCheckRate(@Path("stage") String stage, @Query("mobile") String number,
                                    @Query("account_id") String account_id);

    /**
     * Here account_id comes before mobile, unlike in getCheckRate and getCallingRate. Retrofit
     * builds the query in parameter order, so callers must keep to this argument order.
     */
    @POST("/{stage}/call_duration")
    @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
    @NonNull
    Call<ResponseBody> getBalanceCall(@Path("stage") String stage, @Query("account_id") String account_id, @Query("mobile") String number, @Query("device_type") String type);

    /**
     * The device id is sent under the name deviceID, unlike the device_id name that getProfile
     * uses.
     */
    @POST("/{stage}/send")
    @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
    @NonNull
    Call<ResponseBody> getSendSms(@Path("stage") String stage, @Query("mobile") String number, @Query("deviceID") String deviceId);


    @POST("/{stage}/verify")
    @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
    @NonNull
    Call<ResponseBody> getSmsVerify(@Path("stage") String stage, @Query("mobile") String number, @Query("otp") String otp);


    @POST("/{stage}/promocode")
    @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
    @NonNull
    Call<ResponseBody> getPromoCode(@Path("stage") String stage, @Query("mobile") String number, @Query("account_id") String account_id, @Query("promocode") String promo_code);


    @POST("/{stage}/resend")
    @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
    @NonNull
    Call<ResponseBody> getReSendSms(@Path("stage") String stage, @Query("mobile") String number);

    @POST("/{stage}/call_duration_rates")
    @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
    @NonNull
    Call<ResponseBody> getCallingRate(@Path("stage") String stage, @Query("mobile") String number, @Query("account_id") String account_id);


    /**
     * This is the only stage-based endpoint without the User-Agent header, so OkHttp's default
     * User-Agent applies unless an interceptor sets one. Its parameter names are in camel case.
     */
    @POST("/{stage}/service_code_row")
    @NonNull
    Call<ResponseBody> serviceCodeApi(@Path("stage") String stage,
                                      @Query("mobileNumber") String mobileNumber,
                                      @Query("serviceCode") String serviceCode,
                                      @Query("connectionType") String connectionType,
                                      @Query("countryCode") String countryCode);


    @POST("/{stage}/refresh")
    @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
    @NonNull
    Call<ResponseBody> getRefreshToken(@Path("stage") String stage, @Query("mobile") String number, @Query("password") String password, @Query("token") String token, @Query("refresh") String refresh);


    /**
     * This and the other payment endpoints below name their parameters accountId and mobileNumber
     * in camel case, not account_id and mobile.
     */
    @POST("/{stage}/stripe_new_account")
    @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
    @NonNull
    Call<ResponseBody> getCardPaymentProcess(
            @Path("stage") String stage,
            @Query("accountId") String accountId,
            @Query("credits") String credits,
            @Query("mobileNumber") String mobileNumber,
            @Query("stripeToken") String stripeToken,
            @Query("stripeSaveCard") String stripeSaveCard,
            @Query("countryCode") String countryCode,
            @Query("email") String email);

    /**
     * Takes the same account, credits, number and country values as getCardPaymentProcess, but no
     * stripeToken, stripeSaveCard or email.
     */
    @POST("/{stage}/stripe_customer_pay")
    @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
    @NonNull
    Call<ResponseBody> getStripeCustomerPay(
            @Path("stage") String stage,
            @Query("accountId") String accountId,
            @Query("credits") String credits,
            @Query("mobileNumber") String mobileNumber,
            @Query("countryCode") String countryCode);

    /**
     * Has the same parameter list as getStripeCustomerPay but posts to stripe_credits.
     */
    @POST("/{stage}/stripe_credits")
    @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
    @NonNull
    Call<ResponseBody> getAvailableCreditValues(@Path("stage") String stage,
                                                @Query("accountId") String accountId,
                                                @Query("credits") String credits,
                                                @Query("mobileNumber") String mobileNumber,
                                                @Query("countryCode") String countryCode);


    /**
     * The leading slash makes this path ignore any path in the base URL, and Retrofit adds the
     * query parameters after the trailing ?. No User-Agent header is declared here, and the caller
     * supplies user, password and nonce on every request.
     */
    @GET("/vocaltalk/api/addFundAPI.jsp?")
    @NonNull
    Call<ResponseBody> transferBalance(@Query("type") String transfer, @Query("pinNoToRecharge") String number, @Query("transferAmount") String amount, @Query("user") String user, @Query("password") String password, @Query("nonce") String nonce);


    /**
     * Uses the same endpoint as transferBalance; the two differ only in the query parameters they
     * send, and the caller chooses type.
     */
    @GET("/vocaltalk/api/addFundAPI.jsp?")
    @NonNull
    Call<ResponseBody> rechargeCard(@Query("type") String type, @Query("paymentType") String paymentType, @Query("cardNo") String cardNo, @Query("user") String user, @Query("password") String password, @Query("nonce") String nonce);


    /**
     * amount is a String and is sent exactly as the caller formats it.
     */
    @POST("/{stage}/credit_transfer")
    @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
    @NonNull
    Call<ResponseBody> getCreditTransfer(@Path("stage") String stage, @Query("mobile") String number, @Query("account_id") String id, @Query("amount") String amount);


    /**
     * The only stage-based GET; stage is its only argument.
     */
    @GET("/{stage}/country")
    @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
    @NonNull
    Call<ResponseBody> getCountry(@Path("stage") String stage);


    /**
     * Sends only stripeToken, stripeSaveCard and mobileNumber, with no account id or credits.
     */
    @POST("/{stage}/savecard")
    @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
    @NonNull
    Call<ResponseBody> getSaveCard(
            @Path("stage") String stage,
            @Query("stripeToken") String stripeToken,
            @Query("stripeSaveCard") String stripeSaveCard,
            @Query("mobileNumber") String mobileNumber);

    /**
     * Takes nothing but stage and mobileNumber.
     */
    @POST("/{stage}/stripe_delete_card")
    @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
    @NonNull
    Call<ResponseBody> getDeleteCard(@Path("stage") String stage, @Query("mobileNumber") String mobileNumber);

}
