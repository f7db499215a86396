/*
 * Dialer tab that edits and dials the text of the shared HDSupport.edtDialNumber field rather than
 * a view of its own layout. The delete key trims the last character. The call key reduces the text
 * to digits, '+', '*' and '#', and shakes the field if nothing is left. Otherwise it records the
 * number in static state and asks the SIP manager to call it, but only while the SIP service is
 * up.
 */
package com.talvovio.row.calls.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.talvovio.row.calls.R;
import com.talvovio.row.calls.tinkerLibs.hdLibManager;
import com.talvovio.row.calls.tinkerSupport.HDSupport;
import com.talvovio.row.calls.ui.home.Home;

/**
 * The first tab: the numpad types into the dial field, the delete key removes the last digit and
 * the call key calls the typed number.
 */
public class DialerFragment extends Fragment {
    /**
     * Holds the last number dialled from this tab for other code to read; it stays empty until the
     * first call attempt.
     */
    public static String callingnumberfromDialerFragment = "";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialer, container, false);
        view.findViewById(R.id.layout_delete_digit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String typed = HDSupport.edtDialNumber.getText().toString();
                if (typed.length() > 0) {
                    HDSupport.edtDialNumber.setText(Home.removeCharAt(typed, typed.length() - 1));
                }
            }
        });
        view.findViewById(R.id.layout_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: ' +1 (555) 12-34 ' becomes '+15551234', because spaces, brackets and
                // dashes are dropped.
                String number = HDSupport.edtDialNumber.getText().toString().trim().replaceAll("[^0-9+*#]", "");
                if (number.isEmpty()) {
                    HDSupport.edtDialNumber.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.delete_shake_view));
                    return;
                }
                HDSupport.callfromDialerFragment = true;
                callingnumberfromDialerFragment = number;
                // Without a running SIP service getInstance would throw, so the call is skipped
                // silently; the two values set above stay as they are.
                if (hdLibManager.isInstanciated()) {
                    hdLibManager.getInstance().newOutgoingCall(number, "");
                }
            }
        });
        return view;
    }

    public static void saveInPreference(String key, String value, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the value is on disk when this returns.
        preferences.edit().putString(key, value).commit();
    }
}
