/*
 * Robolectric tests of buying credit by card. CardRechargeActivity loads credit packs from the
 * test server, a chosen pack is confirmed in a dialog and passed to PaymentOptions, and
 * PaymentActivity sends the card details. choosePack and payWithNewCard drive that path so each
 * test starts from a fixed point. saved reads the default shared preferences, where the app
 * records whether a card is stored. Every test runs as a signed-up user whose server balance
 * starts at 20, so the credit checks are increases from that figure.
 */
package com.talvovio.row.calls.ui.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talvovio.row.calls.AppTestBase;
import com.talvovio.row.calls.R;
import com.talvovio.row.calls.ui.stripe.PaymentActivity;
import com.talvovio.row.calls.ui.stripe.PaymentOptions;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CardPurchaseTest extends AppTestBase {
    private static final String USER = "447700900123";

    @Before
    public void signIn() throws Exception {
        signedUpUser(USER);
    }

    /**
     * Waits until the fourth pack button shows 50, so the packs have loaded before a pack id is
     * clicked. It then confirms the purchase dialog and returns the PaymentOptions screen that was
     * started.
     */
    private PaymentOptions choosePack(int pack) throws Exception {
        final CardRechargeActivity recharge = launch(CardRechargeActivity.class);
        waitUntil(() -> text(recharge, R.id.tv_credit_4).equals("50"));
        click(recharge, pack);
        click(recharge, R.id.tv_add_credit);
        clickInDialog(R.id.layout_purchase);
        return next(recharge, PaymentOptions.class);
    }

    /**
     * Fills every card field with fixed values except the number, ticks save-card and presses pay.
     * It returns the PaymentActivity so a test can inspect field errors when no request goes out.
     */
    private PaymentActivity payWithNewCard(PaymentOptions options, String number) throws Exception {
        click(options, R.id.layout_addcredit);
        PaymentActivity payment = next(options, PaymentActivity.class);
        ((EditText) payment.findViewById(R.id.edt_card_number)).setText(number);
        ((EditText) payment.findViewById(R.id.edt_exp_month)).setText("12");
        ((EditText) payment.findViewById(R.id.edt_exp_year)).setText("30");
        ((EditText) payment.findViewById(R.id.edt_cvc)).setText("123");
        ((EditText) payment.findViewById(R.id.edt_card_name)).setText("Ann Example");
        ((EditText) payment.findViewById(R.id.edt_card_email)).setText("ann@example.test");
        click(payment, R.id.checkbox_save_card);
        click(payment, R.id.layout_pay);
        return payment;
    }

    /**
     * A missing key reads as an empty string, so "" means the app never wrote the card flag.
     */
    private String saved(String key) {
        return PreferenceManager.getDefaultSharedPreferences(app).getString(key, "");
    }

    @Test
    public void packsFillTheButtonsAndTheChosenOneIsOffered() throws Exception {
        final CardRechargeActivity recharge = launch(CardRechargeActivity.class);
        waitUntil(() -> text(recharge, R.id.tv_credit_4).equals("50"));
        assertEquals("5", text(recharge, R.id.tv_credit_1));
        assertEquals("10", text(recharge, R.id.tv_credit_2));
        assertEquals("20", text(recharge, R.id.tv_credit_3));
        assertEquals("5", text(recharge, R.id.tv_credit_amount));
        assertEquals("Buy Credits", text(recharge, R.id.tv_title));

        click(recharge, R.id.tv_credit_2);
        click(recharge, R.id.tv_add_credit);
        // The second pack is 10 credits, and the dialog total shows two decimals.
        assertEquals("10.00", dialogText(R.id.txtTotal_value));
        clickInDialog(R.id.layout_purchase);
        PaymentOptions options = next(recharge, PaymentOptions.class);
        assertEquals("10", options.getIntent().getStringExtra("Credits"));
        assertEquals("10.00", options.getIntent().getStringExtra("LocalPrice"));
        // No card is saved: only "Add card" is offered
        assertFalse(options.findViewById(R.id.layout_cards).isShown());
        assertOnScreen(options.findViewById(R.id.layout_addcredit));
    }

    @Test
    public void noPackChosenOpensNoPurchase() throws Exception {
        // With the server stopped no packs load, so no pack is selected when add-credit is
        // pressed.
        server.stop();
        CardRechargeActivity recharge = launch(CardRechargeActivity.class);
        Thread.sleep(100);
        idle();
        // Rotating recreates the activity; the child count then shows the fragment holder still
        // holds one fragment, not a duplicate added on re-creation.
        recharge = rotate(recharge);
        Thread.sleep(100);
        idle();
        assertEquals(1, ((ViewGroup) recharge.findViewById(R.id.fragment_holder)).getChildCount());
        click(recharge, R.id.tv_add_credit);
        // The dialog that opens has no purchase layout, so no purchase can start without a pack.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.layout_purchase));
    }

    @Test
    public void unpaidBillingRefusesANewCard() throws Exception {
        PaymentOptions options = choosePack(R.id.tv_credit_1);
        payWithNewCard(options, "4242 4242 4242 4242");
        waitUntil(() -> dialogText(R.id.txtHeading).equals("Failed"));
        assertEquals("Your card was declined.", dialogText(R.id.txtMessage));
        // After the decline the balance stays at the starting 20 and the card flag is never
        // written.
        assertEquals(20.0, server.account(USER).balance, 0.001);
        assertEquals("", saved("CardDetailsSaveInApp"));
    }

    @Test
    public void anEmptyCardNumberIsNotSent() throws Exception {
        PaymentOptions options = choosePack(R.id.tv_credit_1);
        PaymentActivity payment = payWithNewCard(options, "");
        assertNotNull(((EditText) payment.findViewById(R.id.edt_card_number)).getError());
        // The empty number fails validation on the device: the field gets an error and the
        // new-account endpoint receives zero requests.
        assertEquals(0, asked("/v1/stripe_new_account"));
    }

    @Test
    public void paidBillingCreditsSavesTheCardThenPaysWithItAndDeletesIt() throws Exception {
        server.setPaid(USER, true);
        PaymentOptions options = choosePack(R.id.tv_credit_1);
        payWithNewCard(options, "4242424242424242");
        waitUntil(() -> dialogText(R.id.txtHeading).equals("Success"));
        // 20 plus the 5-credit first pack gives 25; the 10-credit second pack later brings it to
        // 35.
        assertEquals(25.0, server.account(USER).balance, 0.001);
        assertEquals("true", saved("CardDetailsSaveInApp"));

        PaymentOptions again = choosePack(R.id.tv_credit_2);
        // The saved card is shown by its last four digits.
        assertEquals("x-4242", text(again, R.id.txt_visanumber));
        click(again, R.id.layout_cards);
        clickInDialog(R.id.btnOk);
        waitUntil(() -> dialogText(R.id.txtHeading).equals("Success"));
        assertEquals(35.0, server.account(USER).balance, 0.001);

        // A saved card must go before another is added; a refused delete keeps it
        String token = server.account(USER).accessToken;
        // With the server holding a different token, the delete request is refused and the card
        // flag stays true. The test then restores the token so the second delete succeeds.
        server.account(USER).accessToken = "token-given-since";
        click(again, R.id.layout_addcredit);
        // With a card saved, pressing add card starts no screen and shows the existing-card
        // message instead.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(again.getString(R.string.existing_card), dialogText(R.id.txtMessage));
        clickInDialog(R.id.btnOk);
        waitUntil(() -> asked("/v1/stripe_delete_card") == 1);
        idle();
        assertEquals("true", saved("CardDetailsSaveInApp"));
        server.account(USER).accessToken = token;
        click(again, R.id.layout_addcredit);
        clickInDialog(R.id.btnOk);
        // Success needs both the server's saved card to be cleared and the local flag to be set to
        // "false", not just removed.
        waitUntil(() -> server.account(USER).savedCard == null && saved("CardDetailsSaveInApp").equals("false"));
    }
}
