/*
 * Places calls from Home, through the keypad or a contact row, and drives the far end through the
 * SIP core that hdLibManager.getLc() returns. Each call is followed to its summary screen and back
 * to the same Home. The helpers run in a fixed order: dial or a row click, then opened,
 * talkAndHangUp, closeSummary and assertHomeShownAgain. Each checks that exactly the expected
 * screen follows the last. The expected charges count every started minute, and the call log lists
 * the newest call first.
 */
package com.talvovio.row.calls.ui.calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.talvovio.row.calls.AppTestBase;
import com.talvovio.row.calls.R;
import com.talvovio.row.calls.adapters.items.RecentCallLogModel;
import com.talvovio.row.calls.data.sqlite.CallLogDatabaseHelper;
import com.talvovio.row.calls.tinkerLibs.hdLibManager;
import com.talvovio.row.calls.ui.home.Home;
import com.talvovio.row.calls.ui.home.HomeTest;
import com.talvovio.row.calls.ui.launcher.LauncherActivity;
import com.talvovio.row.calls.ui.notification.FCMNotificationCallInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class CallingScreenTest extends AppTestBase {

    @Before
    public void signIn() throws Exception {
        // Contacts permissions plus HomeTest's provider give Home the same phone contacts as
        // HomeTest. The call log list is static and would otherwise keep calls from an earlier
        // test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Robolectric.setupContentProvider(HomeTest.PhoneContacts.class, ContactsContract.AUTHORITY);
        signedUpUser("447700900123");
        LauncherActivity.mCallLogData.clear();
    }

    private CallingScreen dial(Home home, String number) throws Exception {
        for (char digit : number.toCharArray()) {
            // Each digit is typed by the key whose id name is "Digit" plus that digit, except 0,
            // whose key is Digit00; for "919876543210" the last key pressed is Digit00.
            click(home, home.getResources().getIdentifier(digit == '0' ? "Digit00" : "Digit" + digit, "id", home.getPackageName()));
        }
        click(home, R.id.layout_call);
        return opened(home);
    }

    /** The one calling screen that the call opened. */
    private CallingScreen opened(Home home) throws Exception {
        CallingScreen screen = next(home, CallingScreen.class);
        // Any further started activity would mean the call opened more than one screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        return screen;
    }

    /** The far end answers, the call lasts this long, the user hangs up: its summary opens. */
    private FCMNotificationCallInfo talkAndHangUp(CallingScreen screen, Duration length) throws Exception {
        // The far end answers the current call, and the state text must already read connected
        // before any time passes.
        hdLibManager.getLc().acceptedByRemote(hdLibManager.getLc().getCurrentCall());
        assertEquals(screen.getString(R.string.connected), ((TextView) screen.findViewById(R.id.text_state)).getText().toString());
        // Advances the main looper's clock by the call's length; the test expects the logged
        // duration to match, e.g. 150 seconds gives 02:30.
        shadowOf(Looper.getMainLooper()).idleFor(length);
        click(screen, R.id.layout_hangup);
        FCMNotificationCallInfo summary = next(screen, FCMNotificationCallInfo.class);
        assertTrue(screen.isFinishing());
        // The summary's balance arrives asynchronously, so the test waits for the text before
        // callers read it.
        waitUntil(() -> ((TextView) summary.findViewById(R.id.txtBalance)).getText().length() > 0);
        return summary;
    }

    /** The user closes the summary and is back on the same Home. */
    private void closeSummary(FCMNotificationCallInfo summary, Home home) throws Exception {
        click(summary, R.id.btnOK);
        closeFinished(summary);
        // assertSame requires the original Home instance to come back rather than a new one.
        assertSame(home, next(summary, Home.class));
    }

    /** Home's tab as the user sees it after choosing it. */
    private RecyclerView tab(Home home, int page, int list) {
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(page);
        // Idling lets the pager lay out the chosen page before its list is looked up.
        idle();
        return home.findViewById(list);
    }

    /**
     * Back on Home after a call: the balance was fetched again, the contacts tab still lists every
     * contact and the recent-calls tab lists the calls made so far.
     */
    private void assertHomeShownAgain(Home home, int balanceAsked, int calls) throws Exception {
        // The balance request count must exceed the count taken before the call, which shows that
        // Home asked again afterwards.
        waitUntil(() -> asked("/v1/balance") > balanceAsked);
        RecyclerView contacts = tab(home, 1, R.id.recycler_view);
        assertEquals(3, contacts.getAdapter().getItemCount());
        assertEquals("Zoe", text(contacts, 2, R.id.name));
        RecyclerView log = tab(home, 2, R.id.recycler_view_recent_call);
        assertEquals(calls, log.getAdapter().getItemCount());
        // The oldest call sits in the last row, which must be laid out on screen.
        assertOnScreen(inRow(log, calls - 1, R.id.contact_name));
    }

    @Test
    public void twoCallsInARowEachOpenOneScreenAndLogAndSumUpThemselves() throws Exception {
        Home home = launch(Home.class);
        // Four provider rows give three contacts, because two of them share one number.
        waitUntil(() -> Home.contactDetailsArrayList.size() == 3);
        assertEquals("anna", text(tab(home, 1, R.id.recycler_view), 0, R.id.name));
        tab(home, 2, R.id.recycler_view_recent_call);
        // Before any call the recent-calls tab shows its empty-log message.
        assertOnScreen(home.findViewById(R.id.txtErrorMgs));
        tab(home, 0, R.id.recycler_view);
        int balanceAsked = asked("/v1/balance");
        CallingScreen screen = dial(home, "919876543210");
        assertEquals("919876543210", ((TextView) screen.findViewById(R.id.text_name)).getText().toString());
        FCMNotificationCallInfo summary = talkAndHangUp(screen, Duration.ofSeconds(150));
        assertEquals(1, new CallLogDatabaseHelper(app).getCallLogCount());
        RecentCallLogModel logged = LauncherActivity.mCallLogData.get(0);
        assertEquals("919876543210", logged.getCall_phoneNumber());
        // 150 seconds logs as "02:30"; the charge rounds up to 3 started minutes, as the summary
        // below shows.
        assertEquals("02:30", logged.getCall_duration());
        assertEquals("Today", logged.getShowDate());
        // 3 started minutes at 0.05 a minute, with the balance the server holds
        assertEquals("Last Call charge: 0.15\nLast call Duration: 3 min",
                ((TextView) summary.findViewById(R.id.txtCostDuration)).getText().toString());
        assertEquals("Balance: 20.0", ((TextView) summary.findViewById(R.id.txtBalance)).getText().toString());
        assertEquals("Dialed number: 919876543210", ((TextView) summary.findViewById(R.id.txtCalledNumber)).getText().toString());
        closeSummary(summary, home);
        assertHomeShownAgain(home, balanceAsked, 1);

        RecyclerView contacts = tab(home, 1, R.id.recycler_view);
        assertEquals("Bob", text(contacts, 1, R.id.name));
        balanceAsked = asked("/v1/balance");
        // Row 1 is Bob; the call goes to his number 4477009001, which the summary shows as the
        // dialed number.
        click(inRow(contacts, 1, R.id.layoutCallView));
        screen = opened(home);
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.text_name)).getText().toString());
        summary = talkAndHangUp(screen, Duration.ofSeconds(70));
        assertEquals(2, new CallLogDatabaseHelper(app).getCallLogCount());
        // The new call takes index 0, which moves the first call to index 1.
        assertEquals("4477009001", LauncherActivity.mCallLogData.get(0).getCall_phoneNumber());
        assertEquals("919876543210", LauncherActivity.mCallLogData.get(1).getCall_phoneNumber());
        // 2 started minutes at 0.12 a minute
        assertEquals("Last Call charge: 0.24\nLast call Duration: 2 min",
                ((TextView) summary.findViewById(R.id.txtCostDuration)).getText().toString());
        assertEquals("Dialed number: 4477009001", ((TextView) summary.findViewById(R.id.txtCalledNumber)).getText().toString());
        closeSummary(summary, home);
        assertHomeShownAgain(home, balanceAsked, 2);
    }

    @Test
    public void anUnpricedNumberStillEndsAndIsLogged() throws Exception {
        Home home = launch(Home.class);
        CallingScreen screen = dial(home, "7777");
        // The far end ends the call before answering, so no rate or balance is checked here.
        hdLibManager.getLc().terminatedByRemote(hdLibManager.getLc().getCurrentCall());

        FCMNotificationCallInfo summary = next(screen, FCMNotificationCallInfo.class);
        // Once terminated, the core holds no call, and the log records a duration of 00:00.
        assertEquals(0, hdLibManager.getLc().getCallsNb());
        assertEquals("00:00", LauncherActivity.mCallLogData.get(0).getCall_duration());
        waitUntil(() -> ((TextView) summary.findViewById(R.id.txtCalledNumber)).getText().length() > 0);
        assertEquals("Dialed number: 7777", ((TextView) summary.findViewById(R.id.txtCalledNumber)).getText().toString());

        // Rotating recreates the summary; it must neither start another screen nor finish, and it
        // must keep the dialed number.
        FCMNotificationCallInfo turned = rotate(summary);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(turned.isFinishing());
        assertEquals("Dialed number: 7777", ((TextView) turned.findViewById(R.id.txtCalledNumber)).getText().toString());
    }
}
