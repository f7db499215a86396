/*
 * Shows a summary of the last call, with a banner ad below it. The data arrives as a sticky
 * CallInfoEventModel on the EventBus: charge, duration, balance after the call, dialed number and
 * a message. The activity registers with the bus in onStart and unregisters in onStop. Because the
 * event is sticky, it is delivered on the main thread as soon as registration happens, even if it
 * was posted before this screen opened. onEvent then removes it so it is not replayed. When the
 * screen is destroyed for good, it starts Home and resets the shared balance and rate in
 * HDSupport.
 */
package com.talvovio.row.calls.ui.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.talvovio.row.calls.R;
import com.talvovio.row.calls.eventbusModel.CallInfoEventModel;
import com.talvovio.row.calls.tinkerSupport.HDSupport;
import com.talvovio.row.calls.ui.home.Home;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FCMNotificationCallInfo extends Activity {

    // ui elements
    TextView costDurationView;
    TextView balanceView;
    TextView calledNumberView;
    TextView flashMessageView;
    private AdView mAdView;
    Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fcm_notification_callinfo);

        // initialise ui component
        costDurationView = (TextView)findViewById(R.id.txtCostDuration);
        balanceView = (TextView)findViewById(R.id.txtBalance);
        calledNumberView = (TextView)findViewById(R.id.txtCalledNumber);
        flashMessageView = (TextView)findViewById(R.id.txtFlashMessage);
        okButton = (Button) findViewById(R.id.btnOK);

        // Google Advertising Code
        mAdView = (AdView) findViewById(R.id.adView);
        // A request with no extra options; loadAd fetches asynchronously into the AdView from the
        // layout.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        // Google Advertising code complete

        // ok button
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // A configuration change recreates this screen with its texts, so Home is started only
        // when the screen goes away.
        if (isChangingConfigurations()) {
            super.onDestroy();
            return;
        }
        Intent intent = new Intent(FCMNotificationCallInfo.this,Home.class);
        startActivity(intent);
        super.onDestroy();
        // These are static values shared through HDSupport; after this they read 0.0 until other
        // code sets them again.
        HDSupport.accountBalance = 0.0;
        HDSupport.ratePerMinute = 0.0;
        this.finish();
    }

    // Event receiver called after receiving the call info model object
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(CallInfoEventModel callInfo) {
        // A null event leaves the views blank; removeStickyEvent is called either way.
        if(callInfo != null) {
            showCallDetails(callInfo);
        }
        // Removing the sticky event means a later onStop/onStart cycle does not redeliver the same
        // call; the views keep the text already set.
        EventBus.getDefault().removeStickyEvent(callInfo);
    }

    // on resume
    @Override
    public void onResume() {
        super.onResume();
    }

    // Event Register/un-register
    @Override
    protected void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // already done.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    // stop event bus
    @Override
    protected void onStop() {
        super.onStop();
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    // ui show
    private void showCallDetails(CallInfoEventModel callInfo) {
        // Values are concatenated as returned, with no formatting; a duration of 3 shows "Last
        // call Duration: 3 min", on the line below the charge in the same TextView.
        String cost = "Last Call charge: " + callInfo.getCallCost();
        String duration = "Last call Duration: " + callInfo.getDurationInMinute() + " min";
        costDurationView.setText(cost+"\n"+duration);
        balanceView.setText("Balance: " + callInfo.getAccountBalanceAfterCall());
        calledNumberView.setText("Dialed number: " + callInfo.getCalledNumber());
        flashMessageView.setText(callInfo.getMessage());
    }
}
