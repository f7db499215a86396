/*
 * Robolectric tests of the settings menu and the screens it opens. Each test starts from Home with
 * a signed-up user whose balance shows 20.00. openSettings sets up that state and fills the shared
 * home and settings fields, and open clicks a settings item and returns the screen it starts.
 * Screens that change credit, such as voucher recharge and transfer, must hand their result back
 * through returnResult before settings shows the new balance. Other tests cover validation that
 * stops requests, the message-center list and its database, account and about details, and logout.
 */
package com.talvovio.row.calls.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.talvovio.row.calls.AppTestBase;
import com.talvovio.row.calls.R;
import com.talvovio.row.calls.data.sqlite.CallLogDatabaseHelper;
import com.talvovio.row.calls.tinkerLibs.hdLibPreferences;
import com.talvovio.row.calls.tinkerSupport.CountryCodePicker;
import com.talvovio.row.calls.tinkerSupport.CustomPreferences;
import com.talvovio.row.calls.tinkerSupport.HDSupport;
import com.talvovio.row.calls.ui.about.About;
import com.talvovio.row.calls.ui.checkrate.CheckRates;
import com.talvovio.row.calls.ui.home.Home;
import com.talvovio.row.calls.ui.launcher.LauncherActivity;
import com.talvovio.row.calls.ui.logout.Logout;
import com.talvovio.row.calls.ui.messagecenter.MessageCenter;
import com.talvovio.row.calls.ui.myprofile.Account;
import com.talvovio.row.calls.ui.promocode.PromoCode;
import com.talvovio.row.calls.ui.recharge.Recharge;
import com.talvovio.row.calls.ui.transfer.Transfer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {
    private static final String USER = "447700900123";
    private Home home;
    private MainSetting settings;

    @Before
    public void openSettings() throws Exception {
        signedUpUser(USER);
        home = launch(Home.class);
        // Home's balance text is a static view in HDSupport; waiting for 20.00 makes sure the
        // balance request has finished before settings opens.
        waitUntil(() -> HDSupport.balance_txt.getText().toString().equals("20.00"));
        click(home, R.id.image_setting);
        settings = next(home, MainSetting.class);
    }

    /**
     * The class passed in is the screen the click is expected to start, and the screen is returned
     * as that type without a cast.
     */
    private <T extends Activity> T open(int item, Class<T> screen) throws Exception {
        click(settings, item);
        return next(settings, screen);
    }

    /** The host hands the screen's result back to settings and closes the screen. */
    private void returnResult(Activity screen) {
        // Robolectric records a startActivityForResult call but does not deliver its result. The
        // test therefore takes the recorded request and feeds the screen's result code and intent
        // to settings, then closes the finished screen.
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        closeFinished(screen);
    }

    @Test
    public void settingsShowTheBalanceAndOpenEachScreen() throws Exception {
        assertEquals("20.00", text(settings, R.id.text_balance));
        int[] items = {R.id.layout_recharge, R.id.linear_editaccount, R.id.linear_about, R.id.linear_checkrates,
                R.id.linear_transfer, R.id.linear_message_center, R.id.linear_promo_code, R.id.linear_logout};
        Class<?>[] screens = {Recharge.class, Account.class, About.class, CheckRates.class, Transfer.class,
                MessageCenter.class, PromoCode.class, Logout.class};
        // Each click only records the started intent, so the next intent is read straight after
        // it, which checks every item against its screen in order.
        for (int i = 0; i < items.length; i++) {
            click(settings, items[i]);
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aVoucherCreditsOnceAndTheBalanceIsRefreshed() throws Exception {
        Recharge recharge = open(R.id.layout_recharge, Recharge.class);
        ((EditText) recharge.findViewById(R.id.edittext_code)).setText("VOUCH1000");
        // This layout_recharge is the pay button looked up inside the recharge screen, not the
        // settings item with the same id name.
        click(recharge, R.id.layout_recharge);
        waitUntil(() -> dialogText(R.id.txtMessage).contains("10.00"));
        clickInDialog(R.id.btnOk);
        assertTrue(recharge.isFinishing());
        returnResult(recharge);
        // 20.00 plus the 10.00 voucher gives 30.00 once settings has received the result.
        waitUntil(() -> text(settings, R.id.text_balance).equals("30.00"));

        Recharge again = open(R.id.layout_recharge, Recharge.class);
        ((EditText) again.findViewById(R.id.edittext_code)).setText("VOUCH1000");
        click(again, R.id.layout_recharge);
        // A second use of the same code is refused by the server and leaves the balance at 30.
        waitUntil(() -> dialogText(R.id.txtMessage).equals("This voucher has already been used."));
        assertEquals(30.0, server.account(USER).balance, 0.001);
    }

    @Test
    public void aShortVoucherIsNotSent() throws Exception {
        Recharge recharge = open(R.id.layout_recharge, Recharge.class);
        ((EditText) recharge.findViewById(R.id.edittext_code)).setText("VOUCH10");
        click(recharge, R.id.layout_recharge);
        assertEquals("enter a valid voucher number", ShadowToast.getTextOfLatestToast());
        assertEquals(0, asked("/v1/voucher_recharge"));
    }

    @Test
    public void aPromoCodeShowsTheServersMessage() throws Exception {
        PromoCode promo = open(R.id.linear_promo_code, PromoCode.class);
        EditText code = promo.findViewById(R.id.edittext_promo);
        // A one-character code is rejected without a request; the longer code reaches the server,
        // which adds 2.00 and takes the balance from 20 to 22.
        code.setText("W");
        click(promo, R.id.layout_promo);
        assertEquals(0, asked("/v1/promocode"));

        code.setText("WELCOME");
        click(promo, R.id.layout_promo);
        waitUntil(() -> dialogText(R.id.txtMessage).equals("2.00 credits were added to your account."));
        assertEquals(22.0, server.account(USER).balance, 0.001);
    }

    @Test
    public void checkRatesShowsTheMinutesTheBalanceBuys() throws Exception {
        final CheckRates rates = open(R.id.linear_checkrates, CheckRates.class);
        EditText number = rates.findViewById(R.id.edt_phonenumber);
        // The count is taken before the click, so the comparison below only catches requests
        // caused by the empty-number click.
        int before = asked("/v1/rates");
        click(rates, R.id.layout_check);
        assertNotNull(number.getError());
        assertEquals(before, asked("/v1/rates"));

        chooseCountry((CountryCodePicker) rates.findViewById(R.id.countryCode), "44");
        number.setText("7700 900999");
        click(rates, R.id.layout_check);
        // The minutes text fills in only after the rate response arrives, so the test waits for it
        // to be non-empty.
        waitUntil(() -> text(rates, R.id.text_minutes_left).length() > 0);
        // 4477 is priced at 0.12: 20.00 / 0.12 = 167 minutes
        assertEquals("You have  : 167 minutes left.", text(rates, R.id.text_minutes_left));
        assertEquals("0.12 credits per minute", text(rates, R.id.text_rate_per_minute));
        // After a successful check the number field is no longer focusable.
        assertFalse(number.isFocusable());
    }

    @Test
    public void aTransferMovesCreditAndSettingsRefreshTheBalance() throws Exception {
        Transfer transfer = open(R.id.linear_transfer, Transfer.class);
        EditText amount = transfer.findViewById(R.id.edt_amount);
        ((EditText) transfer.findViewById(R.id.edt_recipient)).setText("447700900456");
        click(transfer, R.id.layout_transfer);
        // A recipient alone is not enough; the empty amount sets an error on that field and
        // nothing is sent.
        assertNotNull(amount.getError());

        amount.setText("5");
        click(transfer, R.id.layout_transfer);
        waitUntil(() -> dialogText(R.id.txtHeading).equals("Success"));
        clickInDialog(R.id.btnOk);
        // The sender goes from 20 to 15, and the recipient ends at 8, so that account starts at 3
        // on the test server.
        assertEquals(15.0, server.account(USER).balance, 0.001);
        assertEquals(8.0, server.account("447700900456").balance, 0.001);
        returnResult(transfer);
        waitUntil(() -> text(settings, R.id.text_balance).equals("15.00"));
    }

    @Test
    public void messageCenterListsDeletesAndClears() throws Exception {
        CallLogDatabaseHelper db = new CallLogDatabaseHelper(app);
        // The two messages are inserted a minute apart with the newer one last, and the list shows
        // the newest first. Only the newer one has an image address, so only its row shows the
        // image view.
        db.insertMessageCenter(String.valueOf(System.currentTimeMillis() - 60000), 3, "Older", "first message", 1, " ");
        db.insertMessageCenter(String.valueOf(System.currentTimeMillis()), 3, "Newer", "second message", 1,
                "http://" + server.getDomain() + "/offer.png");
        final MessageCenter center = open(R.id.linear_message_center, MessageCenter.class);
        final RecyclerView list = center.findViewById(R.id.recycler_view_message);
        waitUntil(() -> list.getAdapter() != null);
        idle();
        assertEquals("Newer", text(list, 0, R.id.txtMessageTop));
        assertEquals("Older", text(list, 1, R.id.txtMessageTop));
        assertOnScreen(inRow(list, 0, R.id.image_adds));

        // Deleting the top row removes Newer from both the list and the database; the remaining
        // row has no image, so its image view is gone.
        click(inRow(list, 0, R.id.layout_delete));
        clickInDialog(R.id.layout_ok);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Older", text(list, 0, R.id.txtMessageTop));
        assertEquals(View.GONE, inRow(list, 0, R.id.image_adds).getVisibility());
        assertEquals(1, db.getMessageCount());

        // Clearing the log empties both the table and the adapter.
        click(center, R.id.imageview_clearLog);
        clickInDialog(R.id.layout_ok);
        assertEquals(0, db.getMessageCount());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void accountAndAboutShowTheirDetails() throws Exception {
        Account account = open(R.id.linear_editaccount, Account.class);
        // The account screen shows the user name, the stored password and the balance, each with a
        // fixed prefix.
        assertEquals("username " + USER, text(account, R.id.text_username));
        assertEquals("op-secret", text(account, R.id.edt_password));
        assertEquals("balance 20.00", text(account, R.id.text_balance));

        About about = open(R.id.linear_about, About.class);
        assertEquals("Version 1.0", text(about, R.id.text_version));
    }

    @Test
    public void logOutClearsTheUserAndTheSipAccounts() throws Exception {
        Logout logout = open(R.id.linear_logout, Logout.class);
        click(logout, R.id.layout_ok);
        // Logout empties the user name and the SIP accounts but keeps the number as the logout
        // user name. It then starts the launcher and finishes both settings and home.
        assertEquals("", new CustomPreferences(app).getUserName());
        assertEquals(0, hdLibPreferences.instance().getAccountCount());
        assertEquals(USER, new CustomPreferences(app).getLogoutUsername());
        Intent launcher = shadowOf(logout).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), launcher.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertTrue(home.isFinishing());
    }
}
