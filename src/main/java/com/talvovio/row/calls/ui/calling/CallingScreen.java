package com.talvovio.row.calls.ui.calling;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talvovio.row.calls.R;
import com.talvovio.row.calls.data.sqlite.CallLogDatabaseHelper;
import com.talvovio.row.calls.eventbusModel.CallInfoEventModel;
import com.talvovio.row.calls.tinkerLibs.hdLibManager;
import com.talvovio.row.calls.tinkerSupport.CommonMethods;
import com.talvovio.row.calls.tinkerSupport.CustomPreferences;
import com.talvovio.row.calls.tinkerSupport.HDSupport;
import com.talvovio.row.calls.ui.checkrate.CheckRatesMethod;
import com.talvovio.row.calls.ui.notification.FCMNotificationCallInfo;

import org.greenrobot.eventbus.EventBus;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

/**
 * The screen of a call in progress: the name (or number) and the call's state, and a hang-up key.
 * When the call ends it is written to the call log, its rate and the balance are fetched, and the
 * call summary opens.
 */
public class CallingScreen extends Activity {
    private static final long RATE_WAIT_MS = 5000;
    private static final long RATE_POLL_MS = 100;
    private final Handler handler = new Handler();
    private LinphoneCoreListenerBase listener;
    private TextView stateText;
    private String number;
    private String name;
    private String imageUrl;
    private long startTime;
    private boolean ended;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calling);
        Intent intent = getIntent();
        number = intent.getStringExtra("PhoneNumberofCalling");
        name = intent.getStringExtra("NameofCalling");
        imageUrl = intent.getStringExtra("imageurl");
        startTime = System.currentTimeMillis();

        ((TextView) findViewById(R.id.text_name)).setText(TextUtils.isEmpty(name) ? number : name);
        ((TextView) findViewById(R.id.text_number)).setText(number);
        stateText = (TextView) findViewById(R.id.text_state);
        stateText.setText(R.string.calling);

        findViewById(R.id.layout_hangup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hdLibManager.isInstanciated()) {
                    hdLibManager.getInstance().terminateCall();
                }
            }
        });

        listener = new LinphoneCoreListenerBase() {
            @Override
            public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
                if (state == LinphoneCall.State.Connected || state == LinphoneCall.State.StreamsRunning) {
                    stateText.setText(R.string.connected);
                } else if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error) {
                    onCallEnded(call.getDuration());
                }
            }
        };
        LinphoneCore lc = hdLibManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.addListener(listener);
        }
    }

    private void onCallEnded(int seconds) {
        if (ended) {
            return;
        }
        ended = true;
        stateText.setText(R.string.call_ended);
        String duration = CommonMethods.customFormat("00", seconds / 60) + ":" + CommonMethods.customFormat("00", seconds % 60);
        CallLogDatabaseHelper callLog = new CallLogDatabaseHelper(this);
        callLog.insertCallLog(name == null ? "" : name, number, duration, imageUrl, String.valueOf(startTime));
        callLog.setCallLogArray();
        callLog.close();

        CustomPreferences preferences = new CustomPreferences(this);
        preferences.setCallingScreen(true);
        HDSupport.message = null;
        new CheckRatesMethod(this, HDSupport.https + preferences.getAPIDomain(), number,
                preferences.getAccountNumber(), preferences).checkRateInCallingScreen();
        // Billed by the started minute, the cost rounded to the cent.
        final long minutes = (seconds + 59) / 60;
        final long deadline = SystemClock.uptimeMillis() + RATE_WAIT_MS;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (HDSupport.message == null && SystemClock.uptimeMillis() < deadline) {
                    handler.postDelayed(this, RATE_POLL_MS);
                    return;
                }
                String message = HDSupport.message == null ? "" : HDSupport.message;
                EventBus.getDefault().postSticky(new CallInfoEventModel(Math.round(HDSupport.ratePerMinute * minutes * 100) / 100.0, minutes,
                        HDSupport.accountBalance, number, message));
                startActivity(new Intent(CallingScreen.this, FCMNotificationCallInfo.class));
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The call goes on: back does not leave its screen.
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        LinphoneCore lc = hdLibManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.removeListener(listener);
        }
        super.onDestroy();
    }
}
