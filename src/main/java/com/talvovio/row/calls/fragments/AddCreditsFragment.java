/*
 * Shows up to four credit tiers fetched from the server and lets the user pick one and go on to
 * payment. When the view is built, init binds the widgets and starts an authenticated Retrofit
 * request. Its callback parses the JSON list into creditArray, labels and shows one button per
 * tier, and selects the first tier. Each tier tap restyles the four buttons and copies that tier's
 * credit count, price text, fee and total into the fields the add button reads later. The add
 * button opens a full-screen confirmation dialog, whose buy action starts the payment screen with
 * the selected values as extras, and every request, parse or data failure ends in the same error
 * popup.
 */
package com.talvovio.row.calls.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvovio.row.calls.R;
import com.talvovio.row.calls.Service.HeaderEncryption;
import com.talvovio.row.calls.Service.RefreshToken;
import com.talvovio.row.calls.data.networks.APIService;
import com.talvovio.row.calls.models.responseModels.GetAvailableCreditModel;
import com.talvovio.row.calls.tinkerSupport.CustomPreferences;
import com.talvovio.row.calls.tinkerSupport.HDSupport;
import com.talvovio.row.calls.ui.stripe.PaymentOptions;
import com.talvovio.row.calls.utils.CustomDisplay;
import com.talvovio.row.calls.utils.CustomProgressBar;
import com.talvovio.row.calls.utils.GradientTextView;
import com.talvovio.row.calls.utils.MuliFontText;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 * The fetched tiers and the current selection live in fields shared by the click listeners, the
 * network callback and the purchase dialog, all of which run on the main thread.
 */
public class AddCreditsFragment extends Fragment {
    /**
     * Assigned in getAvailableCreditValuesApi before the request is built, and read again inside
     * the request interceptor and the 400/401 branch of the response callback.
     */
    private CustomPreferences CP;
    /**
     * Total price text of the selected tier, copied from total_price; shown in the confirmation
     * dialog and passed through it to the payment screen as the "LocalPrice" extra.
     */
    private String strTotal;
    /**
     * Processing fee text of the selected tier, copied from processing_fee; it is only displayed
     * in the confirmation dialog.
     */
    private String strProcessingfee;

    /**
     * The public no-argument constructor lets the framework recreate the fragment after a
     * configuration change or process restart, so no state may be passed through constructors.
     */
    public AddCreditsFragment() {
        //Empty Constructor
    }

    private MuliFontText addCreditButton;
    private MuliFontText promoCodeAppliedText;
    private MuliFontText promoCodeText;
    private MuliFontText creditAmountText;
    private MuliFontText creditDescriptionText;
    private MuliFontText rateText;
    private MuliFontText firstCreditText;
    private MuliFontText secondCreditText;
    private MuliFontText thirdCreditText;
    private MuliFontText fourthCreditText;
    private MuliFontText cancelPromoCodeText;
    /**
     * Credit count of the selected tier; it stays 0 until a tier is selected from a loaded list,
     * and the add button opens the dialog only while it is greater than 0.
     */
    private int selectedCreditValue;
    /**
     * credit_with_currency text of the selected tier, passed to the dialog as its local price
     * line.
     */
    private String selectedCreditLocalValue;
    private CustomProgressBar progressDialog;
    /**
     * Loop temporaries for the parser; each pass creates a new model, so every list entry is a
     * distinct object.
     */
    private GetAvailableCreditModel getAvailableCreditModel;
    private JSONObject availableCreditJsonObject;
    /**
     * Tiers in server order, where indexes 0 to 3 map to the first to fourth buttons; null until
     * the first successful parse and replaced on each later parse.
     */
    private ArrayList<GetAvailableCreditModel> creditArray;
    /**
     * Host activity saved in onAttach; the progress bar, error popup, toast and token refresh use
     * it because they run from callbacks.
     */
    private Activity mActivity;
    private GradientTextView titleText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.include_credits, container, false);

        // init starts the request, but its callback is delivered later on the main thread, so the
        // listeners set by clickActions are already in place when a response is handled.
        init(view);

        clickActions();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so mActivity is set before
        // getAvailableCreditValuesApi hands it to the progress bar.
        mActivity = activity;
        titleText = mActivity.findViewById(R.id.tv_title);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the shared title is restored after another screen has
        // changed it. A fragment restored with its screen is attached before the screen has its
        // views, so the title is looked up again here.
        titleText = mActivity.findViewById(R.id.tv_title);
        titleText.setText("Buy Credits");
    }


    /**
     * The widgets are bound before the request starts, since the response callback writes into
     * them.
     */
    private void init(View view) {
        addCreditButton = view.findViewById(R.id.tv_add_credit);
        firstCreditText = view.findViewById(R.id.tv_credit_1);
        secondCreditText = view.findViewById(R.id.tv_credit_2);
        thirdCreditText = view.findViewById(R.id.tv_credit_3);
        fourthCreditText = view.findViewById(R.id.tv_credit_4);
        creditAmountText = view.findViewById(R.id.tv_credit_amount);
        creditDescriptionText = view.findViewById(R.id.tv_credit_description);
        rateText = view.findViewById(R.id.tv_credit_rate);
        promoCodeText = view.findViewById(R.id.tv_promo);
        cancelPromoCodeText = view.findViewById(R.id.tv_cancel_promo);
        promoCodeAppliedText = view.findViewById(R.id.tv_promo_applied);

        // The list is fetched again on every onCreateView, for example when the fragment returns
        // from the back stack.
        getAvailableCreditValuesApi();
    }


    // Click actions
    private void clickActions() {
        // The confirmation opens only after a tier with a positive credit count is selected; a
        // null mActivity means the fragment is not attached, so the tap does nothing.
        addCreditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity != null) {
                    if (selectedCreditValue > 0) {
                        // Values reach the dialog as strings; a selected count of 250 becomes
                        // "250".
                        purchaseDialog(getActivity(), "" + selectedCreditValue, "" + selectedCreditLocalValue, strTotal, strProcessingfee);
                    } else {
                        Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        // First credit button
        firstCreditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstCreditButtonSelected();
            }
        });

        // Second credit button
        secondCreditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same styling pattern as firstCreditButtonSelected, with the second button
                // pressed; every button is reset so only one looks selected.
                firstCreditText.setBackgroundResource(R.drawable.bg_credit_items);
                firstCreditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

                secondCreditText.setBackgroundResource(R.drawable.bg_credit_item_pressed);
                secondCreditText.setTextColor(Color.parseColor("#ffffff"));

                thirdCreditText.setBackgroundResource(R.drawable.bg_credit_items);
                thirdCreditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

                fourthCreditText.setBackgroundResource(R.drawable.bg_credit_items);
                fourthCreditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

                // Reading index 1 needs at least two entries, and responseSuccessMethod hides this
                // button when there are fewer; with no list loaded, the tap only restyles and the
                // earlier selection stays.
                if (creditArray != null && !creditArray.isEmpty()) {
                    if (creditArray.get(1) != null) {
                        // Tiers whose type is OFFER, in any letter case, get a different
                        // description color.
                        if (creditArray.get(1).getType().equalsIgnoreCase("OFFER")) {
                            creditDescriptionText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colormild));
                        } else {
                            creditDescriptionText.setTextColor(ContextCompat.getColor(getActivity(), R.color.body));
                        }

                        rateText.setText(creditArray.get(1).getCredit_with_currency());
                        selectedCreditValue = creditArray.get(1).getCredit();
                        strProcessingfee = creditArray.get(1).getProcessingfee();
                        strTotal = creditArray.get(1).getTotal();
                        selectedCreditLocalValue = creditArray.get(1).getCredit_with_currency();
                        creditDescriptionText.setText(creditArray.get(1).getDescription());
                        creditAmountText.setText(String.valueOf(selectedCreditValue));

                    }

                }

                // The promo line is hidden on every tier change, as in the other tier handlers.
                promoCodeText.setVisibility(View.GONE);

            }
        });

        // Third credit button
        thirdCreditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the second button, with the third button pressed and tier index
                // 2 copied.
                firstCreditText.setBackgroundResource(R.drawable.bg_credit_items);
                firstCreditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

                secondCreditText.setBackgroundResource(R.drawable.bg_credit_items);
                secondCreditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

                thirdCreditText.setBackgroundResource(R.drawable.bg_credit_item_pressed);
                thirdCreditText.setTextColor(Color.parseColor("#ffffff"));

                fourthCreditText.setBackgroundResource(R.drawable.bg_credit_items);
                fourthCreditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

                // Index 2 needs at least three entries; this button is hidden when the list is
                // shorter.
                if (creditArray != null && !creditArray.isEmpty()) {
                    if (creditArray.get(2) != null) {
                        if (creditArray.get(2).getType().equalsIgnoreCase("OFFER")) {
                            creditDescriptionText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colormild));
                        } else {
                            creditDescriptionText.setTextColor(ContextCompat.getColor(getActivity(), R.color.body));
                        }

                        rateText.setText(creditArray.get(2).getCredit_with_currency());
                        selectedCreditValue = creditArray.get(2).getCredit();
                        selectedCreditLocalValue = creditArray.get(2).getCredit_with_currency();
                        creditDescriptionText.setText(creditArray.get(2).getDescription());
                        strProcessingfee = creditArray.get(2).getProcessingfee();
                        strTotal = creditArray.get(2).getTotal();
                        creditAmountText.setText(String.valueOf(selectedCreditValue));

                    }

                }

                promoCodeText.setVisibility(View.GONE);
            }
        });


        // Fourth credit button
        fourthCreditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern again, with the fourth button pressed and tier index 3 copied.
                firstCreditText.setBackgroundResource(R.drawable.bg_credit_items);
                firstCreditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

                secondCreditText.setBackgroundResource(R.drawable.bg_credit_items);
                secondCreditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

                thirdCreditText.setBackgroundResource(R.drawable.bg_credit_items);
                thirdCreditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

                fourthCreditText.setBackgroundResource(R.drawable.bg_credit_item_pressed);
                fourthCreditText.setTextColor(Color.parseColor("#ffffff"));

                // Index 3 needs four entries; this button is hidden when the list is shorter.
                if (creditArray != null && !creditArray.isEmpty()) {
                    if (creditArray.get(3) != null) {
                        if (creditArray.get(3).getType().equalsIgnoreCase("OFFER")) {
                            creditDescriptionText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colormild));
                        } else {
                            creditDescriptionText.setTextColor(ContextCompat.getColor(getActivity(), R.color.body));
                        }

                        rateText.setText(creditArray.get(3).getCredit_with_currency());
                        selectedCreditValue = creditArray.get(3).getCredit();
                        selectedCreditLocalValue = creditArray.get(3).getCredit_with_currency();
                        creditDescriptionText.setText(creditArray.get(3).getDescription());
                        strProcessingfee = creditArray.get(3).getProcessingfee();
                        strTotal = creditArray.get(3).getTotal();
                        creditAmountText.setText(String.valueOf(selectedCreditValue));

                    }

                }


                promoCodeText.setVisibility(View.GONE);
            }
        });


    }


    // Call available credits
    public void getAvailableCreditValuesApi() {
        // Each call builds a new client and Retrofit instance and sends the request
        // asynchronously; an exception thrown during this setup goes to the catch below and shows
        // the error popup.
        try {
            // The progress bar shown here is dismissed in each of the callback paths: the 400/401
            // branch, both branches of responseSuccessMethod, and onFailure.
            progressDialog = new CustomProgressBar(mActivity);
            progressDialog.ProgressBarShow();

            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            // No logging: the request headers carry the bearer token and API keys
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

            CP = new CustomPreferences(getActivity());
            //Setting Header Value
            new HeaderEncryption(CP).setAESValue();
            // NO_WRAP keeps the Base64 output on one line, since header values cannot contain line
            // breaks; getBytes uses the platform default charset.
            final String encodedHeader = Base64.encodeToString(CP.getEncryptionHeader().getBytes(), Base64.NO_WRAP);

            // Interceptors run in the order they are added, so the logging interceptor sees the
            // request with the added headers.
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // The token is read from CP on each request, while encodedHeader is
                            // fixed when the client is built; header() replaces any earlier value
                            // with the same name.
                            Request request = chain.request().newBuilder()
                                    .header("Authorization", "Bearer " + CP.getAccessToken())
                                    .header("API-KEY", "" + encodedHeader)
                                    .header("X-API-Key", "" + HDSupport.HEADER_X_API_KEY)
                                    .build();
                            return chain.proceed(request);
                        }
                    })
                    .addInterceptor(httpLoggingInterceptor)
                    .build();

            // No converter factory is added, so the call returns a raw ResponseBody and the JSON
            // is parsed by hand in responseSuccessMethod.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(HDSupport.https + CP.getAPIDomain())
                    .client(client)
                    .build();

            APIService service = retrofit.create(APIService.class);

            String stage = CP.getAPIStage();
            String pbx_Id = CP.getAccountNumber();

            // The arguments, in order, are the API stage, the account number, the literal "All",
            // the user name and the country code; all except the literal are read from CP.
            Call<ResponseBody> call = service.getAvailableCreditValues(stage, pbx_Id, "All", CP.getUserName(), CP.getCountryCode());
            // enqueue returns at once; on Android, Retrofit delivers onResponse and onFailure on
            // the main thread, so they can touch views directly.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(final Call<ResponseBody> call, @NonNull final retrofit2.Response<ResponseBody> response) {

                    // Both 400 and 401 start a token refresh, but the list is not requested again
                    // here; the user sees a toast and the error popup and has to retry.
                    if (response.code() == 400 || response.code() == 401) {
                        RefreshToken refreshToken = new RefreshToken(CP, mActivity);
                        refreshToken.RefreshToken();
                        progressDialog.ProgressBarDismiss();
                        Toast.makeText(mActivity, "please try again", Toast.LENGTH_SHORT).show();
                        showErrorDialog();
                    } else {
                        // Every other status code, including other errors, goes to parsing; for a
                        // non-successful response body() is null, which the parser's
                        // NullPointerException catch handles.
                        responseSuccessMethod(response);
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                    progressDialog.ProgressBarDismiss();
                    showErrorDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showErrorDialog();
        }

    }

    /**
     * Reads the whole body into a string and expects an object with "status" and a "data" array of
     * tier objects; on success it fills creditArray and the buttons, otherwise it shows the error
     * popup.
     */
    private void responseSuccessMethod(retrofit2.Response<ResponseBody> response) {

        // If the body cannot be read, this placeholder remains; it is not empty, so the JSON parse
        // below throws and its catch shows the popup as well.
        String responseString = "NULL";
        try {
            // bytes() reads the whole body, and new String decodes it with the platform default
            // charset.
            responseString = new String(response.body().bytes());
        } catch (IOException e) {
            showErrorDialog();
            e.printStackTrace();
        } catch (NullPointerException e) {
            showErrorDialog();
            e.printStackTrace();
        }
        try {
            if (TextUtils.isEmpty(responseString)) {
                progressDialog.ProgressBarDismiss();
                showErrorDialog();
            } else {
                progressDialog.ProgressBarDismiss();

                try {
                    JSONObject responseJson = new JSONObject(responseString);
                    // getString coerces values, so both a JSON true and the string "true" pass; a
                    // missing "status" key throws JSONException.
                    String status = responseJson.getString("status");
                    if (status.equalsIgnoreCase("true")) {
                        // get throws JSONException when "data" is missing, and the catch below
                        // handles it.
                        if (responseJson.get("data") != null) {
                            Object object = responseJson.get("data");
                            // A "data" value that is not an array throws ClassCastException here,
                            // which the generic Exception catch handles.
                            JSONArray jsonArray = (JSONArray) object;
                            if (jsonArray != null && jsonArray.length() > 0) {
                                // creditArray is replaced before the loop, so if a later item
                                // fails to parse, the list keeps only the items read so far while
                                // the popup is shown.
                                creditArray = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    getAvailableCreditModel = new GetAvailableCreditModel();
                                    availableCreditJsonObject = (JSONObject) jsonArray.get(i);

                                    // Every key is required: getInt throws when a key is missing
                                    // or not numeric, getString throws when it is missing, and one
                                    // bad item ends the loop.
                                    getAvailableCreditModel.setCredit(availableCreditJsonObject.getInt("credit"));
                                    getAvailableCreditModel.setProduct_id(availableCreditJsonObject.getInt("product_id"));
                                    getAvailableCreditModel.setCredit_price(availableCreditJsonObject.getInt("credit_price"));
                                    getAvailableCreditModel.setCredit_price_cent(availableCreditJsonObject.getInt("credit_price_cent"));
                                    getAvailableCreditModel.setType(availableCreditJsonObject.getString("type"));
                                    getAvailableCreditModel.setCurrency(availableCreditJsonObject.getString("currency"));
                                    getAvailableCreditModel.setCredit_with_currency(availableCreditJsonObject.getString("credit_with_currency"));
                                    getAvailableCreditModel.setDescription(availableCreditJsonObject.getString("description"));
                                    getAvailableCreditModel.setProcessingfee(availableCreditJsonObject.getString("processing_fee"));
                                    getAvailableCreditModel.setTotal(availableCreditJsonObject.getString("total_price"));

                                    creditArray.add(getAvailableCreditModel);
                                }

                                if (creditArray != null && !creditArray.isEmpty()) {
                                    // Tier 0 is selected first, so the amount, rate and
                                    // description show it by default.
                                    firstCreditButtonSelected();
                                    // Only the first four items get a button; any further items
                                    // stay in the list but cannot be chosen.
                                    for (int i = 0; i < creditArray.size(); i++) {
                                        if (i == 0) {
                                            firstCreditText.setText(String.valueOf(creditArray.get(i).getCredit()));
                                        } else if (i == 1) {
                                            secondCreditText.setText(String.valueOf(creditArray.get(i).getCredit()));
                                        } else if (i == 2) {
                                            thirdCreditText.setText(String.valueOf(creditArray.get(i).getCredit()));
                                        } else if (i == 3) {
                                            fourthCreditText.setText(String.valueOf(creditArray.get(i).getCredit()));
                                        }
                                    }

                                    // Visibility is set only for sizes 1 to 4; with more items,
                                    // the buttons keep their current visibility. For example, data
                                    // with credits 100, 250 and 500 labels three buttons, hides
                                    // the fourth and shows 100 as selected.
                                    if (creditArray.size() == 1) {
                                        firstCreditText.setVisibility(View.VISIBLE);
                                        secondCreditText.setVisibility(View.GONE);
                                        thirdCreditText.setVisibility(View.GONE);
                                        fourthCreditText.setVisibility(View.GONE);
                                    } else if (creditArray.size() == 2) {
                                        firstCreditText.setVisibility(View.VISIBLE);
                                        secondCreditText.setVisibility(View.VISIBLE);
                                        thirdCreditText.setVisibility(View.GONE);
                                        fourthCreditText.setVisibility(View.GONE);
                                    } else if (creditArray.size() == 3) {
                                        firstCreditText.setVisibility(View.VISIBLE);
                                        secondCreditText.setVisibility(View.VISIBLE);
                                        thirdCreditText.setVisibility(View.VISIBLE);
                                        fourthCreditText.setVisibility(View.GONE);
                                    } else if (creditArray.size() == 4) {
                                        firstCreditText.setVisibility(View.VISIBLE);
                                        secondCreditText.setVisibility(View.VISIBLE);
                                        thirdCreditText.setVisibility(View.VISIBLE);
                                        fourthCreditText.setVisibility(View.VISIBLE);
                                    }

                                } else {
                                    showErrorDialog();
                                }
                            } else {
                                showErrorDialog();
                            }
                        } else {
                            showErrorDialog();
                        }
                    } else {
                        showErrorDialog();
                    }
                } catch (JSONException e) {
                    showErrorDialog();
                    e.printStackTrace();

                } catch (Exception e) {
                    showErrorDialog();
                    e.printStackTrace();
                }
            }

        } catch (NumberFormatException e) {
            showErrorDialog();
            e.printStackTrace();
        }
    }


    /**
     * Marks the first button pressed, resets the others, and copies tier 0 into the selection
     * fields and labels; with no list loaded it only restyles the buttons and hides the promo
     * line.
     */
    private void firstCreditButtonSelected() {
        firstCreditText.setBackgroundResource(R.drawable.bg_credit_item_pressed);
        firstCreditText.setTextColor(Color.parseColor("#ffffff"));

        secondCreditText.setBackgroundResource(R.drawable.bg_credit_items);
        secondCreditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

        thirdCreditText.setBackgroundResource(R.drawable.bg_credit_items);
        thirdCreditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

        fourthCreditText.setBackgroundResource(R.drawable.bg_credit_items);
        fourthCreditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

        if (creditArray != null && !creditArray.isEmpty()) {
            if (creditArray.get(0) != null) {
                // The same OFFER color rule as the other tier handlers.
                if (creditArray.get(0).getType().equalsIgnoreCase("OFFER")) {
                    creditDescriptionText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colormild));
                } else {
                    creditDescriptionText.setTextColor(ContextCompat.getColor(getActivity(), R.color.body));
                }

                rateText.setText(creditArray.get(0).getCredit_with_currency());
                selectedCreditValue = creditArray.get(0).getCredit();
                strProcessingfee = creditArray.get(0).getProcessingfee();
                strTotal = creditArray.get(0).getTotal();
                selectedCreditLocalValue = creditArray.get(0).getCredit_with_currency();
                creditDescriptionText.setText(creditArray.get(0).getDescription());
                creditAmountText.setText(String.valueOf(selectedCreditValue));

            }

        }

        promoCodeText.setVisibility(View.GONE);

    }

    /**
     * Every failure uses the same fixed title and message, built on mActivity so the popup can be
     * shown from callbacks.
     */
    private void showErrorDialog() {
        CustomDisplay customDisplay = new CustomDisplay(mActivity, "Add Credits Error", "Service Unavailable At The Moment. Please Try Again Later.");
        customDisplay.ErrorPopUp();
    }

    /**
     * Shows a full-screen dialog with the chosen tier's credit count, local price, processing fee
     * and total; cancel closes it, and buy closes it and opens the payment screen.
     */
    private void purchaseDialog(Context context, String Credits, String LocalPrice, String total, String processingfee) {
        final Dialog dialog = new Dialog(context);
        // requestWindowFeature has to come before setContentView, or the framework throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.colin_purchase_dialog);

        // setStatusBarColor exists only from API 21, and the color is drawn only when
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.colorStatus));
        }
        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_bg));
        // MATCH_PARENT in both directions makes the dialog fill the screen.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Taps outside the content do not dismiss the dialog, but the back key still cancels it
        // because the dialog stays cancelable.
        dialog.setCanceledOnTouchOutside(false);
        TextView txtCredits = dialog.findViewById(R.id.txtCredits);
        TextView txtCredits_Value = dialog.findViewById(R.id.txtCredits_value);
        TextView txtPurchase_value = dialog.findViewById(R.id.txtPurchase_value);
        TextView txtTotal_value = dialog.findViewById(R.id.txtTotal_value);


        // For example, Credits "250" is shown as 250 followed by the fixed suffix text.
        txtCredits.setText(Credits + " Oyster Credits");
        txtCredits_Value.setText(LocalPrice);
        txtTotal_value.setText(total);
        // The fee text goes into the view with the purchase value id.
        txtPurchase_value.setText(processingfee);

        LinearLayout close = dialog.findViewById(R.id.layout_cancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        LinearLayout Buynow = dialog.findViewById(R.id.layout_purchase);
        Buynow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first so it is not still showing when the user comes
                // back from the payment screen.
                dialog.dismiss();

                Intent buyNow = new Intent(getActivity(), PaymentOptions.class);
                // This reads selectedCreditValue when Buy is tapped rather than the Credits
                // argument; the two match as long as no tier change happens while the dialog is
                // open.
                buyNow.putExtra("Credits", "" + selectedCreditValue);
                // The "LocalPrice" extra carries the total price text, not the
                // credit_with_currency value that the dialog shows on its local price line.
                buyNow.putExtra("LocalPrice", "" + total);
                buyNow.putExtra("PageName", "Add Credits");
                startActivity(buyNow);
            }
        });
        dialog.show();
    }


}
