/*
 * Robolectric tests of sign-up and login. The launcher hands a new user to SmsSend, where the
 * ticked terms box and a confirmed number lead to VerifyPhoneNumber, and the correct texted code
 * leads to Home with a SIP account set up. openSignUp, enterNumber, confirmNumber and askForCode
 * replay that path in order, since confirmNumber reads the latest dialog, which enterNumber
 * opened. assertSipAccountOf checks the single proxy config and auth info that a finished sign-up
 * or login leaves in the linphone core. Other tests cover a known device, wrong and resent codes,
 * unticked terms, the terms screen and operator login.
 */
package com.talvovio.row.calls.ui.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Build;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talvovio.row.calls.AppTestBase;
import com.talvovio.row.calls.R;
import com.talvovio.row.calls.tinkerLibs.hdLibManager;
import com.talvovio.row.calls.tinkerLibs.hdLibPreferences;
import com.talvovio.row.calls.tinkerSupport.CountryCodePicker;
import com.talvovio.row.calls.tinkerSupport.CustomPreferences;
import com.talvovio.row.calls.tinkerSupport.HDSupport;
import com.talvovio.row.calls.ui.home.Home;
import com.talvovio.row.calls.ui.launcher.LauncherActivity;
import com.talvovio.row.calls.ui.login.Login;
import com.talvovio.row.calls.ui.termsservice.TermsService;
import com.talvovio.row.calls.ui.verifysms.VerifyPhoneNumber;

import org.junit.Test;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneProxyConfig;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class SignUpTest extends AppTestBase {
    private static final String NUMBER = "447700900777";

    private SmsSend openSignUp() throws Exception {
        LauncherActivity launcher = launch(LauncherActivity.class);
        final CustomPreferences preferences = new CustomPreferences(app);
        // Waits for the config to be stored, so SmsSend talks to the test server.
        waitUntil(() -> preferences.getAPIDomain().equals(server.getDomain()));
        return next(launcher, SmsSend.class);
    }

    private void enterNumber(SmsSend smsSend, String country, String number) {
        chooseCountry((CountryCodePicker) smsSend.findViewById(R.id.countryCode), country);
        ((EditText) smsSend.findViewById(R.id.edt_phonenumber)).setText(number);
        click(smsSend, R.id.button_ok);
    }

    private void confirmNumber() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the country code and the national number separated by one space; any
        // space the user typed inside the number is removed.
        assertEquals("44 7700900777", ((TextView) dialog.findViewById(R.id.txtPhone)).getText().toString());
        click(dialog.findViewById(R.id.layout_confirm));
    }

    /** The terms ticked and the number confirmed: the code screen. */
    private VerifyPhoneNumber askForCode() throws Exception {
        SmsSend smsSend = openSignUp();
        click(smsSend, R.id.checkbox_terms);
        enterNumber(smsSend, "44", "7700900777");
        confirmNumber();
        return next(smsSend, VerifyPhoneNumber.class);
    }

    private void assertSipAccountOf(String number) {
        assertEquals(1, hdLibPreferences.instance().getAccountCount());
        LinphoneProxyConfig account = hdLibManager.getLc().getProxyConfigList()[0];
        // The identity is sip: followed by HDSupport.HEAD_PASS joined to the number, at the
        // server's SIP domain; the auth user name uses the same prefix.
        assertEquals("sip:" + HDSupport.HEAD_PASS + number + "@" + server.getSipDomain(), account.getIdentity());
        assertEquals(server.getSipProxy(), account.getProxy());
        assertEquals(LinphoneAddress.TransportType.LinphoneTransportUdp, account.getTransport());
        assertEquals(HDSupport.HEAD_PASS + number, hdLibManager.getLc().getAuthInfosList()[0].getUsername());
    }

    @Test
    public void newNumberSignsUpWithTheTextedCodeAndLandsHome() throws Exception {
        SmsSend smsSend = openSignUp();
        // Tapping the condition text also ticks the box, not only tapping the box itself.
        click(smsSend, R.id.txt_check_condition);
        assertTrue(((CheckBox) smsSend.findViewById(R.id.checkbox_terms)).isChecked());
        // The space typed here is dropped before sending; the server records the code under the
        // country code plus the number with no spaces.
        enterNumber(smsSend, "44", "7700 900777");
        confirmNumber();

        VerifyPhoneNumber verify = next(smsSend, VerifyPhoneNumber.class);
        String code = server.codeSentTo(NUMBER);
        assertNotNull(code);
        ((EditText) verify.findViewById(R.id.edittext_otp)).setText(code);
        // The OTP field inserts a dash after the third digit, so 123456 reads as 123-456.
        assertEquals(code.substring(0, 3) + "-" + code.substring(3), ((EditText) verify.findViewById(R.id.edittext_otp)).getText().toString());
        click(verify, R.id.button_ok);

        next(verify, Home.class);
        assertSipAccountOf(NUMBER);
        CustomPreferences preferences = new CustomPreferences(app);
        assertEquals(NUMBER, preferences.getUserName());
        // The account number and access token stored on the device must match what the server
        // issued for that number.
        assertEquals(server.account(NUMBER).accountId, preferences.getAccountNumber());
        assertEquals(server.account(NUMBER).accessToken, preferences.getAccessToken());
        assertTrue(verify.isFinishing());
    }

    @Test
    public void knownDeviceSkipsTheCodeScreen() throws Exception {
        // The first time, the number gets a code; then the server knows this device
        askForCode();
        // Marking the account verified, with this device's serial and a password, makes the server
        // treat the next request as a known device. SmsSend then goes straight to Home and the
        // password is stored.
        server.account(NUMBER).verified = true;
        server.account(NUMBER).password = "pass-777";
        server.account(NUMBER).deviceId = Build.SERIAL;

        // Launched directly, because the domain config is already stored from the first pass.
        SmsSend again = launch(SmsSend.class);
        click(again, R.id.checkbox_terms);
        enterNumber(again, "44", "7700900777");
        confirmNumber();
        next(again, Home.class);
        assertSipAccountOf(NUMBER);
        assertEquals("pass-777", new CustomPreferences(app).getPassword());
    }

    @Test
    public void wrongCodeShowsTheFailureAndClearsTheField() throws Exception {
        VerifyPhoneNumber verify = askForCode();
        // Picks a code that is certain to differ from the real one.
        String wrong = server.codeSentTo(NUMBER).equals("000000") ? "111111" : "000000";
        final EditText otp = (EditText) verify.findViewById(R.id.edittext_otp);
        otp.setText(wrong);
        click(verify, R.id.button_ok);

        // Failure is detected by the field being emptied. The dialog, the enabled field and the
        // unverified account then confirm that nothing advanced.
        waitUntil(() -> otp.getText().length() == 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.verification_failed), ((TextView) dialog.findViewById(R.id.txtHeading)).getText().toString());
        assertTrue(otp.isEnabled());
        assertFalse(server.account(NUMBER).verified);
        assertNull(shadowOf(verify).getNextStartedActivity());
    }

    @Test
    public void resendGivesAFreshCodeOnceTheTimerRunsOut() throws Exception {
        VerifyPhoneNumber verify = askForCode();
        assertFalse(verify.findViewById(R.id.btn_resendotp).isEnabled());

        // Resend stays disabled until the countdown ends; idling the main looper moves the clock
        // 61 seconds, past the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(verify.findViewById(R.id.btn_resendotp).isEnabled());
        click(verify, R.id.btn_resendotp);
        waitUntil(() -> asked("/v1/resend") == 1);
        // The resend replaces the code, so the fresh code is read only after the resend request
        // has been seen.
        String fresh = server.codeSentTo(NUMBER);
        ((EditText) verify.findViewById(R.id.edittext_otp)).setText(fresh);
        click(verify, R.id.button_ok);
        next(verify, Home.class);
        assertTrue(server.account(NUMBER).verified);
    }

    @Test
    public void untickedTermsStopTheRequest() throws Exception {
        SmsSend smsSend = openSignUp();
        // The count is taken after the launcher's config fetch, so any increase could only come
        // from the send.
        int before = server.requests().size();
        enterNumber(smsSend, "44", "7700900777");
        idle();
        // The warning uses a custom toast view, so its text is read from the toastMessage view
        // inside it.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toastMessage);
        assertEquals("Please accept the terms and conditions", toast.getText().toString());
        assertEquals(before, server.requests().size());
    }

    @Test
    public void termsOpenFromTheLink() throws Exception {
        SmsSend smsSend = openSignUp();
        assertEquals("I accept the terms of service",
                text(smsSend, R.id.txt_check_condition) + text(smsSend, R.id.txt_term_condition));
        click(smsSend, R.id.txt_term_condition);
        TermsService terms = next(smsSend, TermsService.class);
        assertEquals(app.getString(R.string.terms_of_service), ((TextView) terms.findViewById(R.id.txt_terms)).getText().toString());
        click(terms, R.id.linear_back);
        assertTrue(terms.isFinishing());
    }

    @Test
    public void opCodeLoginLandsHome() throws Exception {
        // Login skips the launcher, so the SIP service is started and the domain and stage are
        // stored by hand.
        startSipService();
        CustomPreferences preferences = new CustomPreferences(app);
        preferences.setAPIDomain(server.getDomain());
        preferences.setAPIStage(server.getStage());
        // a tunnel that the server turns on without a port
        server.setTunnel("tunnel.row-calls.test", "", "enable");
        Login login = launch(Login.class);
        ((EditText) login.findViewById(R.id.edt_servicecode)).setText(server.getServiceCode());
        ((EditText) login.findViewById(R.id.edt_username)).setText("447700900123");
        ((EditText) login.findViewById(R.id.edt_password)).setText("op-secret");
        click(login, R.id.button_ok);

        next(login, Home.class);
        assertSipAccountOf("447700900123");
        // Operator login stores the entered password in the SIP auth info.
        assertEquals("op-secret", hdLibManager.getLc().getAuthInfosList()[0].getPassword());
    }

    @Test
    public void loginMarksOnlyTheFirstEmptyField() throws Exception {
        Login login = launch(Login.class);
        EditText code = (EditText) login.findViewById(R.id.edt_servicecode);
        EditText user = (EditText) login.findViewById(R.id.edt_username);
        EditText password = (EditText) login.findViewById(R.id.edt_password);
        code.setText(server.getServiceCode());
        password.setText("op-secret");
        // With the code and password filled in, only the empty user field gets an error, and the
        // server receives no request.
        click(login, R.id.button_ok);
        assertNull(code.getError());
        assertNotNull(user.getError());
        assertNull(password.getError());
        assertTrue(server.requests().isEmpty());
    }
}
