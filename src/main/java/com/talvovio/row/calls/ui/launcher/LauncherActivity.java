package com.talvovio.row.calls.ui.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.talvovio.row.calls.adapters.items.RecentCallLogModel;
import com.talvovio.row.calls.data.sqlite.CallLogDatabaseHelper;
import com.talvovio.row.calls.tinkerLibs.hdLibPreferences;
import com.talvovio.row.calls.tinkerLibs.hdLibService;
import com.talvovio.row.calls.ui.home.Home;
import com.talvovio.row.calls.ui.sms.SmsSend;

import java.util.ArrayList;

/**
 * The start: fetches the domain config, loads the call log, starts the SIP service and, once it is
 * ready, opens sign-up for a user with no SIP account and Home for the others.
 */
public class LauncherActivity extends Activity {
    public static ArrayList<RecentCallLogModel> mCallLogData = new ArrayList<>();
    private final Handler handler = new Handler();
    private Thread serviceWaiter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new LauncherMethod(this).getDomainAPI();
        CallLogDatabaseHelper callLog = new CallLogDatabaseHelper(this);
        callLog.setCallLogArray();
        callLog.close();

        if (hdLibService.isReady()) {
            onServiceReady();
        } else {
            startService(new Intent(Intent.ACTION_MAIN).setClass(this, hdLibService.class));
            serviceWaiter = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (!hdLibService.isReady()) {
                            Thread.sleep(30);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onServiceReady();
                            }
                        });
                    } catch (InterruptedException e) {
                        // the launcher was closed first
                    }
                }
            });
            serviceWaiter.start();
        }
    }

    private void onServiceReady() {
        if (isFinishing()) {
            return;
        }
        Class<? extends Activity> next = hdLibPreferences.instance().getAccountCount() == 0 ? SmsSend.class : Home.class;
        startActivity(new Intent(this, next).putExtras(getIntent()));
        finish();
    }

    @Override
    protected void onDestroy() {
        if (serviceWaiter != null) {
            serviceWaiter.interrupt();
        }
        super.onDestroy();
    }
}
