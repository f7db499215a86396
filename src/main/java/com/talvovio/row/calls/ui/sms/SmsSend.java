/*
 * Collects a phone number for SMS verification, groups its digits with spaces as the user types
 * and rejects leading zeros. onCreate fills the field from the launching intent through the static
 * HDSupport.strPhoneNumber, then wires the listeners. Both the OK button and the Enter key go
 * through dialogCheckNumber, which shows a confirmation dialog whose confirm button calls
 * sendVerification. Each of these steps requires the terms checkbox to be checked.
 * sendVerification strips separators and passes the country code plus the digits to
 * PhoneNumberMethod.
 */
package com.talvovio.row.calls.ui.sms;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvovio.row.calls.R;
import com.talvovio.row.calls.tinkerLibs.hdLibPreferences;
import com.talvovio.row.calls.tinkerSupport.CountryCodePicker;
import com.talvovio.row.calls.tinkerSupport.CustomPreferences;
import com.talvovio.row.calls.tinkerSupport.HDSupport;
import com.talvovio.row.calls.ui.termsservice.TermsService;
import com.talvovio.row.calls.utils.CustomDisplay;

public class SmsSend extends AppCompatActivity {

    CountryCodePicker countryCodePicker;
    hdLibPreferences libPreferences;
    EditText phoneNumber;
    CustomPreferences preferences;
    Button okButton;
    CheckBox termsCheckBox;
    TextView termsText;
    LinearLayout termsLayout;
    ProgressBar progressBar;
    TextView checkConditionText;
    /**
     * Set while the leading-zero stripper rewrites the field, so the nested afterTextChanged fired
     * by that setText does not strip again. It is reset to false at the end of every
     * afterTextChanged call.
     */
    boolean suppressTextChange = false;

    public static AnimationDrawable myAnimationDrawable;
    String countryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, so the window setup comes first.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_sendsms);

        preferences = new CustomPreferences(this);
        libPreferences = hdLibPreferences.instance();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            HDSupport.strPhoneNumber = bundle.getString("PhoneNumber");
        }

        countryCodePicker = (CountryCodePicker) findViewById(R.id.countryCode);
        phoneNumber = (EditText) findViewById(R.id.edt_phonenumber);
        okButton = (Button) findViewById(R.id.button_ok);
        termsCheckBox = (CheckBox) findViewById(R.id.checkbox_terms);
        termsText = (TextView) findViewById(R.id.txt_term_condition);
        checkConditionText = (TextView) findViewById(R.id.txt_check_condition);
        termsLayout = (LinearLayout) findViewById(R.id.layout_terms);
        progressBar = (ProgressBar) findViewById(R.id.progress_login);

        // Fills the field with its digits grouped 3-3-rest, so "123456789" becomes "123 456 789",
        // and puts the cursor at the end so typing continues after it.
        phoneNumber.setText(SpaceAdd(HDSupport.strPhoneNumber));
        phoneNumber.setSelection(phoneNumber.getText().length());

        // setError draws a custom icon only when the icon has bounds, so they are set once here to
        // the drawable's intrinsic size.
        final Drawable erroricon = getResources().getDrawable(R.drawable.tosterroricon);
        if (erroricon != null) {
            erroricon.setBounds(0, 0, erroricon.getIntrinsicWidth(), erroricon.getIntrinsicHeight());
        }

        // Toggling the terms checkbox closes the soft keyboard, including when the toggle comes
        // from checkConditionText.
        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                hideSoftKeyboard();
            }
        });

        phoneNumber.addTextChangedListener(new TextWatcher() {
            private static final char space = ' ';
            @NonNull
            String previousText = "";

            // Snapshot of the text before each edit, used to undo an edit that leaves only "0".
            @Override
            public void beforeTextChanged(@NonNull CharSequence arg0, int arg1, int arg2, int arg3) {
                previousText = arg0.toString();
            }

            @Override
            public void onTextChanged(@NonNull CharSequence s, int start, int before, int count) {
                // Only text equal to exactly "0" is rejected here. The field reverts to the
                // previous text, the cursor goes one place before its end, and an error with the
                // white-text message and the icon appears. Leading zeros in longer input are
                // removed in afterTextChanged instead.
                if (s.toString().trim().length() > 0) {
                    if (s.toString().equals("0")) {
                        phoneNumber.setText(previousText);
                        phoneNumber.setSelection(Math.max(0, previousText.length() - 1));
                        phoneNumber.setError(Html.fromHtml("<font color='white'>0 is not allowed</font>"), erroricon);
                    }
                }
            }

            @Override
            public void afterTextChanged(@NonNull Editable s) {

                // Groups the first digits with spaces while the number is short
                int sLength = s.length();
                // Grouping applies only while the text has 1 to 8 characters. Longer input is left
                // as typed.
                if (sLength > 0 && sLength < 9) {
                    // A trailing space at a length that is a multiple of 4 means the digit after
                    // it was just deleted, so the space goes too: backspacing "123 4" to "123 "
                    // leaves "123".
                    if (s.length() > 0 && (s.length() % 4) == 0 && space == s.charAt(s.length() - 1)) {
                        s.delete(s.length() - 1, s.length());
                    }
                    // When a digit lands at length 4 or 8, a space is inserted before it: typing
                    // "1234" gives "123 4", and "123 4567" gives "123 456 7". The word-count test
                    // skips the insert once the text already has more than three space-separated
                    // parts.
                    if (s.length() > 0 && (s.length() % 4) == 0) {
                        char c = s.charAt(s.length() - 1);
                        String str = s.toString();
                        String[] wordlength = TextUtils.split(str, " ");

                        if (Character.isDigit(c) && (wordlength.length <= 3)) {
                            s.insert(s.length() - 1, " ");
                        }
                    }
                }

                if (!suppressTextChange) {
                    // Removes every leading zero at once, so "00123" becomes "123". The flag stops
                    // the watcher call fired by this setText from repeating the work.
                    if (phoneNumber.getText().toString().startsWith("0")) {
                        suppressTextChange = true;
                        phoneNumber.setText(phoneNumber.getText().toString().replaceFirst("^0+", ""));
                    }
                }
                suppressTextChange = false;
            }
        });

        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TermsService.class);
                intent.putExtra("id", 0);
                startActivity(intent);
            }
        });

        // Tapping the label flips the checkbox, which also fires the checkbox listener above.
        checkConditionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (termsCheckBox.isChecked()) {
                    termsCheckBox.setChecked(false);
                } else {
                    termsCheckBox.setChecked(true);
                }
            }
        });

        phoneNumber.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(@NonNull View v, int keyCode, @NonNull KeyEvent event) {
                // Only the key-down of Enter or D-pad centre opens the confirmation and is
                // consumed. Every other key returns false, so the field handles it normally.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            dialogCheckNumber(SmsSend.this);
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                dialogCheckNumber(SmsSend.this);
            }
        });
    }

    /**
     * Before the dialog opens, the terms must be accepted and the field must still hold characters
     * once spaces and - + . ^ : , are removed. Otherwise a toast or a field error is shown
     * instead.
     */
    private void dialogCheckNumber(Context context) {
        if (termsCheckBox.isChecked()) {
            String str = phoneNumber.getText().toString().trim().replaceAll("[-+.^:, ]", "");
            if (str.trim().length() > 0) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.sms_number_dialog);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    dialog.getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.colorStatus));
                }

                dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_bg));
                dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
                TextView headingText = dialog.findViewById(R.id.txtHeading);
                TextView messageText = dialog.findViewById(R.id.txtMessage);
                TextView phoneText = dialog.findViewById(R.id.txtPhone);
                LinearLayout confirm = dialog.findViewById(R.id.layout_confirm);
                LinearLayout cancel = dialog.findViewById(R.id.layout_cancel);
                headingText.setText("Number Confirmation");
                messageText.setText("is your phone number above correct?");
                // Shows the picker's code, a space, then the stripped digits, so code 44 with "123
                // 456 789" shows as "44 123456789".
                phoneText.setText(countryCodePicker.getSelectedCountryCode() + " " + str);

                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(@NonNull View v) {
                        dialog.dismiss();
                        sendVerification();
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(@NonNull View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                phoneNumber.setError("Enter valid number");
            }
        } else {
            new CustomDisplay(this, "Please accept the terms and conditions", 0).displayCustomToastNormal();
        }
    }

    /**
     * Checks the terms box and the field again. It then stores the country code both as an int in
     * the static HDSupport.COUNTRY_CODE and as a string in countryCode, and starts
     * PhoneNumberMethod with the action "generate" and the progress bar.
     */
    private void sendVerification() {
        if (termsCheckBox.isChecked()) {
            String str = phoneNumber.getText().toString().replaceAll("[-+.^:, ]", "");
            // This emptiness test uses the raw field text, not the stripped str.
            if (phoneNumber.getText().toString().equalsIgnoreCase("")) {
                phoneNumber.setError("Enter valid number");
            } else {
                progressBar.setVisibility(View.VISIBLE);
                HDSupport.COUNTRY_CODE = Integer.parseInt(countryCodePicker.getSelectedCountryCode());
                countryCode = countryCodePicker.getSelectedCountryCode();
                // Code and digits are joined with no separator: "44" and "123456789" give
                // "44123456789".
                PhoneNumberMethod smsBGtask = new PhoneNumberMethod(SmsSend.this, countryCode + str, "generate", progressBar);
                // The verification type is saved as "otp" before SendSms runs.
                preferences.setMobileVerifyType("otp");
                smsBGtask.SendSms();

                countryCodePicker.getSelectedCountryCode();
            }
        } else {
            new CustomDisplay(this, "Please accept the terms and conditions", 0).displayCustomToastNormal();
        }
    }

    /**
     * Removes any spaces, then adds one after the third and sixth characters. Input of exactly 3
     * or 6 characters therefore ends with a trailing space, so "123" becomes "123 ".
     */
    @NonNull
    private String SpaceAdd(@NonNull String string) {

        String strData = string.replace(" ", "");
        String strTemp = "";

        for (int i = 0; i < strData.length(); i++) {

            char c = strData.charAt(i);
            strTemp += c;

            if (i == 2) {
                strTemp += " ";
            } else if (i == 5) {
                strTemp += " ";
            }
        }
        return strTemp;
    }

    public void hideSoftKeyboard() {
        // The window token comes from the focused view, so nothing is done when no view has focus.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Slides the view from speed pixels to the right of its place back to its place over speed
     * milliseconds, and keeps the end position. For example, 300 moves it in by 300 px over 0.3 s.
     */
    public void MotionAnimIn(View view, int speed) {
        TranslateAnimation trans = new TranslateAnimation(speed, 0, 0, 0);
        trans.setDuration(speed);
        trans.setFillAfter(true);
        trans.start();
        view.startAnimation(trans);
    }

}
