package com.talvovio.row.calls.ui.calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.talvovio.row.calls.AppTestBase;
import com.talvovio.row.calls.R;
import com.talvovio.row.calls.adapters.items.RecentCallLogModel;
import com.talvovio.row.calls.data.sqlite.CallLogDatabaseHelper;
import com.talvovio.row.calls.tinkerLibs.hdLibManager;
import com.talvovio.row.calls.ui.home.Home;
import com.talvovio.row.calls.ui.launcher.LauncherActivity;
import com.talvovio.row.calls.ui.notification.FCMNotificationCallInfo;

import org.junit.Before;
import org.junit.Test;
import org.linphone.core.LinphoneCall;

import java.time.Duration;

public class CallingScreenTest extends AppTestBase {

    @Before
    public void signIn() throws Exception {
        signedUpUser("447700900123");
        LauncherActivity.mCallLogData.clear();
    }

    private CallingScreen dial(Home home, String number) throws Exception {
        for (char digit : number.toCharArray()) {
            click(home, home.getResources().getIdentifier(digit == '0' ? "Digit00" : "Digit" + digit, "id", home.getPackageName()));
        }
        click(home, R.id.layout_call);
        return next(home, CallingScreen.class);
    }

    @Test
    public void hangingUpLogsTheCallAndShowsItsSummary() throws Exception {
        Home home = launch(Home.class);
        CallingScreen screen = dial(home, "919876543210");
        assertEquals("919876543210", ((TextView) screen.findViewById(R.id.text_name)).getText().toString());

        LinphoneCall call = hdLibManager.getLc().getCurrentCall();
        hdLibManager.getLc().acceptedByRemote(call);
        assertEquals(screen.getString(R.string.connected), ((TextView) screen.findViewById(R.id.text_state)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        click(screen, R.id.layout_hangup);

        FCMNotificationCallInfo summary = next(screen, FCMNotificationCallInfo.class);
        assertTrue(screen.isFinishing());
        assertEquals(1, new CallLogDatabaseHelper(app).getCallLogCount());
        RecentCallLogModel logged = LauncherActivity.mCallLogData.get(0);
        assertEquals("919876543210", logged.getCall_phoneNumber());
        assertEquals("01:30", logged.getCall_duration());
        assertEquals("Today", logged.getShowDate());

        // 2 started minutes at 0.05 a minute, with the balance the server holds
        waitUntil(() -> ((TextView) summary.findViewById(R.id.txtBalance)).getText().length() > 0);
        assertEquals("Last Call charge: 0.1\nLast call Duration: 2.0 min",
                ((TextView) summary.findViewById(R.id.txtCostDuration)).getText().toString());
        assertEquals("Balance: 20.0", ((TextView) summary.findViewById(R.id.txtBalance)).getText().toString());
        assertEquals("Dialed number: 919876543210", ((TextView) summary.findViewById(R.id.txtCalledNumber)).getText().toString());

        click(summary, R.id.btnOK);
        closeFinished(summary);
        next(summary, Home.class);
    }

    @Test
    public void anUnpricedNumberStillEndsAndIsLogged() throws Exception {
        Home home = launch(Home.class);
        CallingScreen screen = dial(home, "7777");
        hdLibManager.getLc().terminatedByRemote(hdLibManager.getLc().getCurrentCall());

        FCMNotificationCallInfo summary = next(screen, FCMNotificationCallInfo.class);
        assertEquals(0, hdLibManager.getLc().getCallsNb());
        assertEquals("00:00", LauncherActivity.mCallLogData.get(0).getCall_duration());
        waitUntil(() -> ((TextView) summary.findViewById(R.id.txtCalledNumber)).getText().length() > 0);
        assertEquals("Dialed number: 7777", ((TextView) summary.findViewById(R.id.txtCalledNumber)).getText().toString());
    }
}
