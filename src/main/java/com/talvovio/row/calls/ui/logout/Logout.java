/*
 * Asks the user to confirm logout. Cancel just closes the screen. OK saves the current username
 * and clears the CustomPreferences store. It then deletes every hdLibPreferences account and
 * either collects logs or restarts the launcher after a domain API call. Finally it writes the
 * saved username back as the logout username and finishes this, the settings and the home
 * activities.
 */
package com.talvovio.row.calls.ui.logout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvovio.row.calls.R;
import com.talvovio.row.calls.tinkerLibs.hdLibPreferences;
import com.talvovio.row.calls.tinkerSupport.CustomPreferences;
import com.talvovio.row.calls.tinkerSupport.hdUtils;
import com.talvovio.row.calls.ui.home.Home;
import com.talvovio.row.calls.ui.launcher.LauncherActivity;
import com.talvovio.row.calls.ui.launcher.LauncherMethod;
import com.talvovio.row.calls.ui.settings.MainSetting;

import org.linphone.mediastream.Log;

public class Logout extends Activity {

    /**
     * Bound in onCreate; ClearAccount depends on it being set first.
     */
    hdLibPreferences libPreferences;

   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);

       if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
           Window window = this.getWindow();
           window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
           window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorStatus));
       }
       // Declared final so the OK click listener can capture it.
       final CustomPreferences localPreferences = new CustomPreferences(this);
        libPreferences = hdLibPreferences.instance();

        TextView textView = (TextView) findViewById(R.id.textview_logout);
        Animation animShake = AnimationUtils.loadAnimation(this, R.anim.delete_shake_view);
        textView.startAnimation(animShake);

        LinearLayout layoutCancel = (LinearLayout)findViewById(R.id.layout_cancel);
        LinearLayout layoutOK = (LinearLayout)findViewById(R.id.layout_ok);

        layoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        layoutOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Read before ClearPrefStores runs so the name is still available; it is written
                // back as the logout username further down.
                String tempUsername = localPreferences.getUserName();
                localPreferences.setExit(false);
                localPreferences.ClearPrefStores();
                // These log lines bracket ClearAccount, but they read CustomPreferences, which
                // ClearPrefStores has already cleared.
                Log.e("Tag logout clear", "Accont no Before cp clearing"+localPreferences.getAccountNumber());
                ClearAccount();
                Log.e("Tag logout clear", "Accont no After cp clearing"+localPreferences.getAccountNumber());
                Log.e("Tag logout clear", "After cp clearing"+localPreferences.getUserName());
                Log.e("Account","getAccountCount "+ hdLibPreferences.instance().getAccountCount());
                // A boolean resource chooses the path: when true, logs are collected with the
                // bug-report address and the launcher is not started here; when false, the
                // launcher is restarted.
                boolean enableLogCollect = getResources().getBoolean(R.bool.enable_log_collect);
                if (enableLogCollect) {
                    hdUtils.collectLogs(Logout.this, getString(R.string.about_bugreport_email));
                } else {
                    Intent intent = new Intent(Logout.this, LauncherActivity.class);
                    // With CLEAR_TOP, if LauncherActivity is already in the task, the activities
                    // above it are finished instead of stacking a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    try {
                        LauncherMethod method=new LauncherMethod(Logout.this);
                        // Any failure from getDomainAPI is printed and ignored, so startActivity
                        // below still runs.
                        try {
                            method.getDomainAPI();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    startActivity(intent);
                }
                // Written after the store was cleared, so the clearing does not erase it.
                localPreferences.setLogoutUsername(tempUsername);
                finish();
                // Closes the settings and home screens through their static instance() accessors,
                // so the user is not returned to them.
                MainSetting.instance().finish();
                Home.instance().finish();
            }
        });
    }

    /**
     * Deletes accounts by index from 0 up to the count read once before the loop; with a count of
     * 3 it calls deleteAccount(0), (1) and (2). An exception on one index is swallowed so the
     * remaining indexes are still tried.
     */
    public void ClearAccount()
    {
        int accountCount=libPreferences.getAccountCount();
        for (int i = 0; i<accountCount;i++) {
            try {
                libPreferences.deleteAccount(i);
            } catch (Exception e) {
            }
        }
    }
}
