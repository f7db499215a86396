/*
 * Runs Home for a signed-in user against a contacts provider whose rows the tests can seed and
 * inspect, and against the shared server object. The tests check the balance and minutes, tunnel
 * and token updates, the keypad, contact search and editing, the recent-calls list, and leaving.
 * PhoneContacts answers every query with all its rows sorted by name. It applies updates through a
 * throwaway in-memory SQLite table, so the SQL selections the app sends land in its rows list.
 * Each test starts from signIn, and most wait in openHome for the balance 20.00 before acting.
 */
package com.talvovio.row.calls.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvovio.row.calls.AppTestBase;
import com.talvovio.row.calls.R;
import com.talvovio.row.calls.data.sqlite.CallLogDatabaseHelper;
import com.talvovio.row.calls.tinkerLibs.hdLibManager;
import com.talvovio.row.calls.tinkerSupport.CustomPreferences;
import com.talvovio.row.calls.tinkerSupport.HDSupport;
import com.talvovio.row.calls.ui.calling.CallingScreen;
import com.talvovio.row.calls.ui.launcher.LauncherActivity;

import org.junit.Before;
import org.junit.Test;
import org.linphone.core.LinphoneCall;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class HomeTest extends AppTestBase {
    private static final String USER = "447700900123";

    /** The phone's contacts, as the host's contacts provider would give them. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Bob and Bobby share the number 4477009001, and Zoe's number has spaces and a plus sign;
         * the tests expect Home to list three entries from these four rows.
         */
        static final String[][] ROWS = {{"3", "Zoe", "+91 98765 43210"}, {"1", "anna", "447700900999"},
                {"2", "Bob", "4477009001"}, {"4", "Bobby", "4477009001"}};

        /** Each phone number of a contact: contact id, name, number. */
        final List<String[]> rows = new ArrayList<>(Arrays.asList(ROWS));

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.Contacts.PHOTO_THUMBNAIL_URI});
            String[][] sorted = rows.toArray(new String[0][]);
            // Case-insensitive order gives anna, Bob, Bobby, Zoe; Arrays.sort on objects is
            // stable, so rows with the same name keep their list order.
            Arrays.sort(sorted, (a, b) -> a[1].compareToIgnoreCase(b[1]));
            for (String[] row : sorted) {
                cursor.addRow(new Object[]{row[0], row[1], row[2], null});
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        /** Updates the phone data rows that the selection matches, as the device's provider does. */
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // A fresh in-memory database per call, with columns named as in the contacts data
            // table, so the app's selection and values run as real SQL.
            SQLiteDatabase db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE data (contact_id TEXT, display_name TEXT, mimetype TEXT, data1 TEXT)");
            for (String[] row : rows) {
                // Each row is stored as a phone-number data row, with the number in data1, the
                // column that the phone number constant names.
                db.execSQL("INSERT INTO data VALUES (?, ?, ?, ?)",
                        new Object[]{row[0], row[1], ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, row[2]});
            }
            int changed = db.update("data", values, selection, args);
            rows.clear();
            // Reading back by rowid keeps the original order, so indices into rows stay valid
            // after an update; if nothing matched, the rows come back unchanged and 0 is returned.
            try (Cursor cursor = db.rawQuery("SELECT contact_id, display_name, data1 FROM data ORDER BY rowid", null)) {
                while (cursor.moveToNext()) {
                    rows.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)});
                }
            }
            db.close();
            return changed;
        }
    }

    private PhoneContacts phoneContacts;

    @Before
    public void signIn() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Kept so tests can seed rows before Home reads them and inspect them after an edit.
        phoneContacts = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        signedUpUser(USER);
        // The static call log list is cleared so calls from an earlier test do not show.
        LauncherActivity.mCallLogData.clear();
    }

    private Home openHome() throws Exception {
        final Home home = launch(Home.class);
        // balance_txt is a static view; the wait ends once Home has fetched and shown the balance
        // 20.00.
        waitUntil(() -> HDSupport.balance_txt.getText().toString().equals("20.00"));
        return home;
    }

    private RecyclerView list(Home home, int id) {
        idle();
        return home.findViewById(id);
    }

    @Test
    public void showsBalanceAndTheMinutesOfTheChosenCountry() throws Exception {
        Home home = openHome();
        // A new user's first Home: India, 20.00 at 0.05 a minute
        final TextView minutes = home.findViewById(R.id.minute);
        // 20.00 at 0.05 a minute gives 400 minutes.
        waitUntil(() -> minutes.getText().toString().equals("400Min"));
        assertFalse(ShadowToast.showedToast("Please try again"));

        click(home, R.id.linear_rate);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // Picks the rate popup's second entry; the test expects 250 minutes from the same balance,
        // the popup closed and the stored country 92.
        click(((ViewGroup) popup.getContentView()).getChildAt(1));
        waitUntil(() -> minutes.getText().toString().equals("250Min"));
        assertFalse(popup.isShowing());
        assertEquals(92, new CustomPreferences(app).getSelectCountry());
    }

    @Test
    public void aNewTunnelPortOnTheSameHostIsTaken() throws Exception {
        final CustomPreferences preferences = new CustomPreferences(app);
        // The stored tunnel and the server's tunnel share a host but differ in port.
        preferences.setTunnelHost("tunnel.row-calls.test");
        preferences.setTunnelPort("443");
        preferences.setTunnelMode("enable");
        server.setTunnel("tunnel.row-calls.test", "8443", "enable");
        openHome();
        // The new-launch flag turning false marks the end of Home's startup load, by which time
        // the port must be 8443.
        waitUntil(() -> !preferences.getNewLaunch());
        assertEquals("8443", preferences.getTunnelPort());
    }

    @Test
    public void anExpiredTokenIsRefreshedWhenTheServiceCodeIsRefused() throws Exception {
        // Changing the server's token makes the app's stored one stale; the test expects exactly
        // one refresh request, followed by the app storing the server's current token.
        server.account(USER).accessToken = "token-given-since";
        launch(Home.class);
        waitUntil(() -> asked("/v1/refresh") == 1);
        waitUntil(() -> server.account(USER).accessToken.equals(new CustomPreferences(app).getAccessToken()));
    }

    @Test
    public void dialerTypesDigitsAndCallsTheNumber() throws Exception {
        Home home = openHome();
        // Typing 9, 1, 9, 8, 7 and then one delete leaves 9198.
        for (int id : new int[]{R.id.Digit9, R.id.Digit1, R.id.Digit9, R.id.Digit8, R.id.Digit7}) {
            click(home, id);
        }
        click(home, R.id.layout_delete_digit);
        EditText field = home.findViewById(R.id.edtdailNumber);
        assertEquals("9198", field.getText().toString());
        // Digit00 adds a single 0, so the call goes to 91980 at the server's SIP domain.
        click(home, R.id.Digit00);
        click(home, R.id.layout_call);

        LinphoneCall call = hdLibManager.getLc().getCurrentCall();
        assertEquals("sip:91980@" + server.getSipDomain(), call.getRemoteAddress().asStringUriOnly());
        CallingScreen screen = next(home, CallingScreen.class);
        assertEquals("91980", ((TextView) screen.findViewById(R.id.text_number)).getText().toString());
    }

    @Test
    public void digitsAreTypedWhileTheSipEngineIsDown() throws Exception {
        Home home = openHome();
        // With the SIP service stopped, the keypad must still write into the number field.
        stopSipService();
        click(home, R.id.Digit9);
        assertEquals("9", text(home, R.id.edtdailNumber));
    }

    @Test
    public void contactsAreListedSearchedAndCalled() throws Exception {
        final Home home = openHome();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Four rows give three entries: Bob and Bobby share a number, and Bob is the one listed.
        waitUntil(() -> Home.contactDetailsArrayList.size() == 3);
        RecyclerView contacts = list(home, R.id.recycler_view);
        assertEquals("anna", text(contacts, 0, R.id.name));
        assertEquals("Bob", text(contacts, 1, R.id.name));
        assertEquals("Zoe", text(contacts, 2, R.id.name));
        for (int part : new int[]{R.id.pic, R.id.name, R.id.no, R.id.layoutExpandView}) {
            assertOnScreen(inRow(contacts, 0, part));
        }

        EditText search = home.findViewById(R.id.edt_search_contact);
        // "zo" matches Zoe regardless of case and nothing else.
        search.setText("zo");
        contacts = list(home, R.id.recycler_view);
        assertEquals(1, contacts.getAdapter().getItemCount());
        click(inRow(contacts, 0, R.id.layoutCallView));
        // Zoe's stored "+91 98765 43210" is dialed with the spaces removed and the plus kept.
        assertEquals("sip:+919876543210@" + server.getSipDomain(), hdLibManager.getLc().getCurrentCall().getRemoteAddress().asStringUriOnly());

        search.setText("nobody");
        assertEquals(0, list(home, R.id.recycler_view).getAdapter().getItemCount());
        click(home, R.id.linear_clearSearch);
        assertEquals("", search.getText().toString());
        assertEquals(3, list(home, R.id.recycler_view).getAdapter().getItemCount());
    }

    @Test
    public void editingOneNumberOfAContactKeepsItsOtherNumbers() throws Exception {
        // Adds a second number for anna; since the sort is stable, 447700900999 stays her first
        // row.
        phoneContacts.rows.add(new String[]{"1", "anna", "447700900111"});
        final Home home = openHome();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        waitUntil(() -> Home.contactDetailsArrayList.size() == 4);
        RecyclerView contacts = list(home, R.id.recycler_view);
        assertEquals("447700900999", text(contacts, 0, R.id.no));
        click(inRow(contacts, 0, R.id.layoutExpandView));
        idle();
        click(inRow(contacts, 0, R.id.contact_list));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittext_phonrNumber)).setText("447700900222");
        clickInDialog(R.id.layout_Ok);
        assertEquals("447700900222", text(contacts, 0, R.id.no));
        // Index 1 holds anna's edited number, while index 4, her added number, is untouched, so
        // the edit changed only one phone row.
        assertEquals("447700900222", phoneContacts.rows.get(1)[2]);
        assertEquals("447700900111", phoneContacts.rows.get(4)[2]);
    }

    @Test
    public void recentCallsAreGroupedByDayAndCanBeCalledDeletedOrCleared() throws Exception {
        CallLogDatabaseHelper callLog = new CallLogDatabaseHelper(app);
        Calendar july = Calendar.getInstance();
        // Noon on 15 July of the previous year, so this call can never count as today.
        july.set(july.get(Calendar.YEAR) - 1, Calendar.JULY, 15, 12, 0);
        callLog.insertCallLog("Zoe", "919876543210", "03:00", "", String.valueOf(july.getTimeInMillis()));
        callLog.insertCallLog("Bob", "4477009001", "01:05", "", String.valueOf(System.currentTimeMillis()));
        // An entry with an empty name, which the list shows by its number.
        callLog.insertCallLog("", "919876543210", "00:00", "", String.valueOf(System.currentTimeMillis()));
        callLog.insertCallLog("anna", "447700900999", "02:00", "", String.valueOf(System.currentTimeMillis()));
        callLog.setCallLogArray();
        Home home = openHome();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(2);
        idle();

        RecyclerView calls = list(home, R.id.recycler_view_recent_call);
        assertEquals(4, calls.getAdapter().getItemCount());
        // Newest first: anna, the last insert, is row 0 under Today; the July call is last, dated
        // as day.month.year without padding.
        assertEquals("Today", text(calls, 0, R.id.txt_head));
        assertEquals("15.7." + july.get(Calendar.YEAR), text(calls, 3, R.id.txt_head));
        assertEquals("anna", text(calls, 0, R.id.contact_name));
        assertEquals("919876543210", text(calls, 1, R.id.contact_name));
        for (int part : new int[]{R.id.contact_pic, R.id.contact_name, R.id.image_inorout, R.id.text_date}) {
            assertOnScreen(inRow(calls, 1, part));
        }
        click(inRow(calls, 0, R.id.layoutCallView));
        assertEquals("sip:447700900999@" + server.getSipDomain(), hdLibManager.getLc().getCurrentCall().getRemoteAddress().asStringUriOnly());

        click(inRow(calls, 1, R.id.layoutExpandView));
        click(inRow(calls, 1, R.id.layout_delete));
        // Deleting asks for confirmation; after OK both the table and the list drop to three.
        clickInDialog(R.id.layout_ok);
        assertEquals(3, callLog.getCallLogCount());
        assertEquals(3, list(home, R.id.recycler_view_recent_call).getAdapter().getItemCount());

        click(home, R.id.imageview_clearLog);
        // Clearing asks again; after OK the table and the list are empty and the empty-log message
        // shows.
        clickInDialog(R.id.layout_ok);
        assertEquals(0, callLog.getCallLogCount());
        assertEquals(0, list(home, R.id.recycler_view_recent_call).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtErrorMgs).getVisibility());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        Home home = openHome();
        // The first back press only opens the exit dialog, and cancelling keeps Home open.
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Do you really want to exit?", ((TextView) dialog.findViewById(R.id.text_message)).getText().toString());
        assertFalse(home.isFinishing());
        click(dialog.findViewById(R.id.layout_cancel));
        assertFalse(home.isFinishing());

        // A second back press confirmed with OK finishes Home.
        home.onBackPressed();
        clickInDialog(R.id.layout_ok);
        assertTrue(home.isFinishing());
    }
}
