/*
 * Runs the phone-number verification screen. A one-minute countdown holds back the resend button,
 * input in the code field is kept in the form "123-456", and the six digits are sent for checking.
 * Codes can also arrive as local broadcasts, which the screen registers for in onStart and drops
 * in onStop. Broadcast codes are written into the same field, so they go through the same
 * formatting. The OK button strips the divider and passes the phone number and code to
 * VerifyPhoneNumberMethod. The resend button works only after the first timer ends, then starts a
 * second countdown and asks for a new SMS.
 */
package com.talvovio.row.calls.ui.verifysms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.talvovio.row.calls.R;
import com.talvovio.row.calls.ui.sms.SmsSend;

public class VerifyPhoneNumber extends Activity {

    /**
     * Static, so the field of the most recently created screen can be reached through the class.
     * The broadcast receiver writes codes into it.
     */
    public static EditText otpEditText;
    /**
     * Static and shared by every instance. The OK handler sets it true once a seven-symbol code is
     * submitted, and the only reset in this class runs when it is already false.
     */
    public static boolean blockBack = false;
    TextView messageText;
    TextView timerText;
    Button resendButton;
    private GoogleApiClient client;
    Button okButton;
    @Nullable
    String phoneNumber;
    MyCountDownTimerSMS smsTimer;
    MyCountDownTimerResendSMS resendTimer;
    String otp;
    String missCallOtp;
    VerifyPhoneNumberMethod verifyMethod;
    ProgressBar progressBar;
    private BroadcastReceiver receiver;
    /**
     * Each countdown lasts 60 000 ms and ticks every 1 000 ms.
     */
    private final long startTime = 1 * 60 * 1000;
    private final long startTimemiscall = 16 * 1000;
    private final long interval = 1 * 1000;
    private boolean timerHasStartedForSMS = false;
    private boolean timerHasStartedForResendSMS = false;
    private boolean timerHasStartedForMisscall = false;
    private boolean missCalledClicked = false;
    /**
     * Holds the text last sent for verification, so pressing OK again on unchanged text sends
     * nothing.
     */
    @NonNull
    String lastOtp = "";
    private static final int CODE_TOTAL_DIGITS = 6;             // Total digits in the code
    private static final int CODE_DIVIDER_POSITION = CODE_TOTAL_DIGITS / 2;       // The divider position of the code
    private static final char CODE_DIVIDER = '-';
    /**
     * Six digits plus (6 - 1) / 3 = 1 divider gives 7, the exact length the OK button requires.
     */
    private static final int CODE_TOTAL_SYMBOLS = CODE_TOTAL_DIGITS + (CODE_TOTAL_DIGITS - 1) / CODE_DIVIDER_POSITION;
    /**
     * 3 + 1 = 4, so isInputCorrect expects the divider at index 3, where (3 + 1) % 4 == 0.
     */
    private static final int CODE_DIVIDER_MODULO = CODE_DIVIDER_POSITION + 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_verifysms);
        // Attaches the generated TextWatcher that routes field edits to onSMSTextChanged.
        ButterKnife.bind(this);

        otpEditText = (EditText) findViewById(R.id.edittext_otp);
        messageText = (TextView) findViewById(R.id.msg);
        resendButton = (Button) findViewById(R.id.btn_resendotp);
        okButton = (Button) findViewById(R.id.button_ok);
        timerText = (TextView) findViewById(R.id.txtview_timer);
        progressBar = (ProgressBar) findViewById(R.id.progress_login);

        // The resend button stays disabled until this timer's onFinish enables it and creates
        // resendTimer.
        smsTimer = new MyCountDownTimerSMS(startTime, interval);
        if (!timerHasStartedForSMS) {
            smsTimer.start();
            resendButton.setEnabled(false);
            timerHasStartedForSMS = true;
        } else {
            smsTimer.cancel();
            timerHasStartedForSMS = false;
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // phoneNumber stays null when the intent carries no extras.
            phoneNumber = extras.getString("phonenumber");
        }
        messageText.setText(getResources().getString(R.string.sent_to_code) + " +" + phoneNumber + ". " + getResources().getString(R.string.code_in));
        receiver = new BroadcastReceiver() {
            @SuppressLint("NewApi")
            @Override
            public void onReceive(Context context, @NonNull Intent intent) {
                // Extract data included in the Intent
                String requestType = intent.getStringExtra("type");
                if (requestType.equalsIgnoreCase("sms")) {
                    otp = intent.getStringExtra("smsotp");
                    // Example: "123456" gives splitPos 3, and the field gets "123-456". Setting
                    // the text runs onSMSTextChanged, which reshapes other lengths, so "12345"
                    // first becomes "12-345" and then "123-45".
                    int splitPos = otp.length() / 2;
                    String[] strParts = {otp.substring(0, splitPos), otp.substring(splitPos)};

                    System.out.println(strParts[0]);
                    System.out.println(strParts[1]);

                    otpEditText.setText(strParts[0] + "-" + strParts[1]);
                } else if (requestType.equalsIgnoreCase("miscall")) {
                    missCallOtp = intent.getStringExtra("misscallotp");

                    String lastDigits = missCallOtp.substring(Math.max(missCallOtp.length() - 6, 0));
                    int splitPos = lastDigits.length() / 2;
                    String[] strParts = {lastDigits.substring(0, splitPos), lastDigits.substring(splitPos)};
                }

            }
        };

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The watcher keeps the field as digits with a divider only at index 3, so seven
                // symbols means a full "ddd-ddd" code.
                if (otpEditText.getText().toString().length() == 7) {

                    blockBack = true;
                    // lastOtp is updated either way, so only a changed code triggers a new
                    // request.
                    if (!lastOtp.equals(otpEditText.getText().toString())) {
                        // Removes '-', '+', '.', '^', ':' and ',' from the text, so "123-456"
                        // becomes "123456".
                        otp = otpEditText.getText().toString().replaceAll("[\\-\\+\\.\\^:,]", "");
                        // The field stays disabled while the check runs. In this class, only the
                        // too-short branch enables it again.
                        otpEditText.setEnabled(false);
                        progressBar.setVisibility(View.VISIBLE);
                        verifyMethod = new VerifyPhoneNumberMethod(VerifyPhoneNumber.this, phoneNumber, otp, false, progressBar);

                        verifyMethod.verifySMS();
                    }
                    lastOtp = otpEditText.getText().toString();


                } else {

                    try {
                        Toast.makeText(VerifyPhoneNumber.this,
                                "enter valid otp", Toast.LENGTH_SHORT).show();
                        otpEditText.setEnabled(true);
                    } catch (Exception ex) {

                    }
                }
            }
        });
        resendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clicks can only come after smsTimer finishes, which is also where resendTimer is
                // created, so it is not null here.
                if (!timerHasStartedForResendSMS) {
                    progressBar.setVisibility(View.GONE);
                    resendTimer.start();
                    verifyMethod = new VerifyPhoneNumberMethod(VerifyPhoneNumber.this, phoneNumber, "resend", progressBar);
                    verifyMethod.SendSms();
                    timerHasStartedForResendSMS = true;
                    // Nothing in this class shows the button again, so each screen sends at most
                    // one resend request.
                    resendButton.setVisibility(View.GONE);
                } else {
                    resendTimer.cancel();
                    timerHasStartedForResendSMS = false;
                }
            }
        });
        // The App Indexing client is connected in onStart and disconnected in onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Checks the input received from the user and dumps incorrect digits
     *
     * @param sms The editable received from afterTextChanged method
     */
    @OnTextChanged(value = R.id.edittext_otp, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    protected void onSMSTextChanged(@NonNull Editable sms) {
        // Example: typing "1234" fails the check at index 3, so the digits 1, 2, 3, 4 are rebuilt
        // as "123-4". The replace runs this handler again, and the new text passes, so it stops
        // there.
        if (!isInputCorrect(sms, CODE_TOTAL_SYMBOLS, CODE_DIVIDER_MODULO, CODE_DIVIDER)) {
            sms.replace(0, sms.length(), concatString(getDigitArray(sms, CODE_TOTAL_DIGITS), CODE_DIVIDER_POSITION, CODE_DIVIDER));
        }
    }

    /**
     * @param s input string received from editable
     * @param maxLength maximum allowed number of symbols
     * @param sectionSize distance between divider positions
     * @param dividerCharacter expected divider character
     * @return whether the input has only digits and dividers in the right places
     */
    private boolean isInputCorrect(@NonNull Editable s, int maxLength, int sectionSize, char dividerCharacter) {
        // Text longer than seven symbols fails on length alone, though the loop still checks every
        // character. Empty text passes.
        boolean isCorrect = s.length() <= maxLength;
        for (int i = 0; i < s.length(); i++) {
            // With sectionSize 4, index 3 is the only divider slot within seven symbols. Every
            // other index must hold a digit.
            if (i > 0 && (i + 1) % sectionSize == 0) {
                isCorrect &= dividerCharacter == s.charAt(i);
            } else {
                isCorrect &= Character.isDigit(s.charAt(i));
            }
        }
        return isCorrect;
    }

    /**
     * @param digits digits to join, unset entries are skipped
     * @param dividerPosition number of digits between dividers
     * @param divider divider character
     * @return the digits joined with dividers
     */
    private String concatString(@NonNull char[] digits, int dividerPosition, char divider) {
        final StringBuilder formatted = new StringBuilder();

        for (int i = 0; i < digits.length; i++) {
            // Unset entries are char 0 and are skipped, so a partial array gives shorter text.
            if (digits[i] != 0) {
                formatted.append(digits[i]);
                // With six digits and dividerPosition 3, only index 2 gets a divider. Index 5 also
                // fits the modulo but is excluded, so no divider trails the code. Digits "123"
                // alone still give "123-", since index 2 is below 5.
                if ((i > 0) && (i < (digits.length - 1)) && (((i + 1) % dividerPosition) == 0)) {
                    formatted.append(divider);
                }
            }
        }

        return formatted.toString();
    }

    /**
     * @param s   Editable received from the TextWatcher
     * @param len max length to be returned
     * @return digitsOnly array of digits only
     */
    @NonNull
    private char[] getDigitArray(@NonNull Editable s, int len) {
        // Slots past the last digit found stay char 0. The loop stops after len digits, so
        // "12345678" keeps only "123456".
        char[] digits = new char[len];
        int index = 0;
        for (int i = 0; i < s.length() && index < len; i++) {
            char current = s.charAt(i);
            if (Character.isDigit(current)) {
                digits[index] = current;
                index++;
            }
        }
        return digits;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a screen without a receiver gets one here: the one that onStart registered stays,
        // so onStop unregisters it and the next onStart registers it again.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @SuppressLint("NewApi")
                @Override
                public void onReceive(Context context, Intent intent) {
                }
            };
        }
    }

    /**
     * Builds the App Indexing view action for this screen.
     */
    @NonNull
    public Action getIndexApiAction() {
        // A fresh action is built on each call, and onStart and onStop each pass one to the start
        // and end calls.
        Thing object = new Thing.Builder()
                .setName("VerifyPhoneNumber_3 Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();

    }

    @Override
    protected void onStart() {
        // Only broadcasts with this exact action string reach the receiver. The registration is
        // paired with the unregister in onStop, so the receiver listens only while the screen is
        // started.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("com.friendytalk.VerifyPhoneNumber_3"));
        super.onStart();

        client.connect();
        // Paired with AppIndexApi.end in onStop on the same client.
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    @Override
    public void onBackPressed() {
        // With blockBack true, back is swallowed, because super is not called. Otherwise it returns
        // to SmsSend and closes this screen.
        if (!blockBack) {
            blockBack = false;
            startActivity(new Intent(this, SmsSend.class));
            finish();
        }
    }

    //method to slide the view from given view to current position
    public void MotionAnimIn(View view, int speed, int currentview) {
        // Slides the view horizontally from an x offset of currentview pixels to 0 over speed
        // milliseconds. setFillAfter keeps the end position.
        TranslateAnimation anim = new TranslateAnimation(currentview, 0, 0, 0);
        anim.setDuration(speed);
        anim.setFillAfter(true);
        anim.start();
        view.startAnimation(anim);

    }

    /**
     * An inner class, so its callbacks can reach the screen's views. onTick shows the seconds
     * left, and onFinish opens the resend button.
     */
    public class MyCountDownTimerSMS extends CountDownTimer {
        public MyCountDownTimerSMS(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            // Gives the button full color and alpha, and prepares the second timer used by the
            // resend click.
            resendButton.setTextColor(ContextCompat.getColor(VerifyPhoneNumber.this, R.color.colorPrimary));

            resendButton.setEnabled(true);
            resendButton.setAlpha(1);
            resendTimer = new MyCountDownTimerResendSMS(startTime, interval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Exactly 1 000 ms left shows "0s". Other ticks show one second less than remains: 30
            // 000 ms displays (30000 - 1000) / 1000 = 29s.
            if (millisUntilFinished == (1 * 1000)) {
                timerText.setText("0s");
                timerText.setTextColor(Color.WHITE);
                resendButton.setTextColor(ContextCompat.getColor(VerifyPhoneNumber.this, R.color.colormild));
            } else {
                timerText.setText((millisUntilFinished - (1 * 1000)) / 1000 + "s");
                // A tick below 2 000 ms, such as 1 500, also rounds to "0s" and takes the white
                // color here.
                if (timerText.getText().toString().equalsIgnoreCase("0s")) {
                    timerText.setTextColor(Color.WHITE);
                    resendButton.setTextColor(ContextCompat.getColor(VerifyPhoneNumber.this, R.color.colormild));

                } else {
                    timerText.setTextColor(ContextCompat.getColor(VerifyPhoneNumber.this, R.color.white));
                    resendButton.setTextColor(ContextCompat.getColor(VerifyPhoneNumber.this, R.color.colormild));
                }
            }
        }
    }

    /**
     * Shows the same one-second-behind countdown as the first timer, always in white. Its onFinish
     * does nothing.
     */
    public class MyCountDownTimerResendSMS extends CountDownTimer {
        public MyCountDownTimerResendSMS(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (millisUntilFinished == (1 * 1000)) {
                timerText.setText("0s");
            } else {
                timerText.setText((millisUntilFinished - (1 * 1000)) / 1000 + "s");
                if (timerText.getText().toString().equalsIgnoreCase("0s")) {

                }
            }
            timerText.setTextColor(Color.WHITE);

        }
    }

    public class MyCountDownTimerMissCall extends CountDownTimer {
        public MyCountDownTimerMissCall(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            // Sets missCalledClicked when the countdown ends. Its onTick does nothing.
            missCalledClicked = true;

        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

}
