/*
 * Presents a twelve-key dial pad inflated from numpad_dial and turns key presses into dialled text
 * and DTMF tones. The attribute constructor reads the DTMF flag and binds each Digit. It publishes
 * the pad's number field through the static HDSupport.edtDialNumber and wires every key to
 * keyInput. keyInput sends the tone through the Linphone core when one is available, then appends
 * the character to that shared field. onFinishInflate pushes the stored flag into every Digit in
 * the view tree, and setAddressWidget forwards an address widget the same way.
 */
package com.talvovio.row.calls.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talvovio.row.calls.R;
import com.talvovio.row.calls.tinkerLibs.hdLibManager;
import com.talvovio.row.calls.tinkerSupport.HDSupport;

import org.linphone.core.LinphoneCore;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Custom view representation of typical device numpad.
 * This could be considered as container class giving modular access into numpad & digits.
 *
 */
public class Numpad extends LinearLayout implements AddressAware {
    /**
     * The DTMF flag that onFinishInflate hands to every Digit.
     */
    private boolean mPlayDtmf;

    Digit digit1, digit2, digit3, digit4, digit5, digit6, digit7, digit8, digit9;
    Digit digit0, digitStar, digitHash;

    /**
     * Only stores the flag; digits pick it up the next time onFinishInflate runs, so a later call
     * leaves already configured digits unchanged.
     */
    public void setPlayDtmf(boolean playDtmf) {
        mPlayDtmf = playDtmf;
    }

    /**
     * The framework calls onFinishInflate only for views it builds from XML, so this constructor
     * invokes it by hand to push the flag to the digits. This path binds no digit fields or click
     * listeners and does not set HDSupport.edtDialNumber.
     */
    public Numpad(Context context, boolean playDtmf) {
        super(context);
        mPlayDtmf = playDtmf;
        LayoutInflater.from(context).inflate(R.layout.numpad_dial, this);
        setLongClickable(true);
        onFinishInflate();
    }

    public Numpad(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);

        // Index 0 is the first entry of the Numpad styleable; the array is recycled before
        // inflation because only this integer is needed.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Numpad);
        // DTMF playback is on unless the attribute is set to something other than 1
        mPlayDtmf = 1 == array.getInt(0, 1);
        array.recycle();

        LayoutInflater.from(context).inflate(R.layout.numpad_dial, this);

        // These casts require numpad_dial to declare each id as a Digit; any other view type there
        // throws ClassCastException here.
        digit1 = (Digit)findViewById(R.id.Digit1);
        digit2 = (Digit)findViewById(R.id.Digit2);
        digit3 = (Digit)findViewById(R.id.Digit3);
        digit4 = (Digit)findViewById(R.id.Digit4);
        digit5 = (Digit)findViewById(R.id.Digit5);
        digit6 = (Digit)findViewById(R.id.Digit6);
        digit7 = (Digit)findViewById(R.id.Digit7);
        digit8 = (Digit)findViewById(R.id.Digit8);
        digit9 = (Digit)findViewById(R.id.Digit9);
        digit0 = (Digit)findViewById(R.id.Digit00);
        digitStar = (Digit)findViewById(R.id.DigitStar);
        digitHash = (Digit)findViewById(R.id.DigitHash);
        // Stores this pad's number field in a static field, so the most recently built pad
        // replaces any earlier one. If the layout lacks edtdailNumber it becomes null, and
        // keyInput's catch absorbs the resulting failure.
        HDSupport.edtDialNumber=(EditText)findViewById(R.id.edtdailNumber);


        /**
         * Numpad click listner handles
         * */
        digit1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                keyInput('1');
            }
        });
        digit2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                keyInput('2');
            }
        });
        digit3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                keyInput('3');
            }
        });
        digit4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                keyInput('4');
            }
        });
        digit5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                keyInput('5');
            }
        });
        digit6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                keyInput('6');
            }
        });
        digit7.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                keyInput('7');
            }
        });
        digit8.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                keyInput('8');
            }
        });
        digit9.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                keyInput('9');
            }
        });

        digit0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                keyInput('0');
            }
        });

        digitStar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                keyInput('*');
            }
        });

        digitHash.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                keyInput('#');
            }
        });
        // Marks the container itself clickable and long-clickable; key presses are still handled
        // by each Digit's own listener.
        setClickable(true);
        setLongClickable(true);
    }

    /**
     * Method called from button on click
     * @param keyVal
     */
    private void keyInput(Character keyVal) {
        // A null dial field, or any other NullPointerException in this block, is caught and logged
        // so the press does not crash; by then the tone may already have been sent.
        try {
            String strKey = keyVal.toString();
            // The tone is sent before the text changes, when the SIP engine is running.
            LinphoneCore lc = hdLibManager.getLcIfManagerNotDestroyedOrNull();
            if (lc != null)
                lc.sendDtmf(keyVal);
            // Appends by rebuilding the whole string: with the field showing 12, a press on 3
            // sends the 3 tone and then sets the text to 123.
            String edittextValue = HDSupport.edtDialNumber.getText() + strKey;
            HDSupport.edtDialNumber.setText(edittextValue);
        }catch (NullPointerException e)
        {
            e.printStackTrace();

        }
    }

    /**
     * final method once layout inflation is completed
     * @link this function iterate  each digit and sets weather to play dtmf sound
     */
    @Override
    final protected void onFinishInflate() {
        // Runs once the inflated children are attached, so retrieveChildren sees the full tree,
        // including digits nested in inner layouts.
        for (Digit d: retrieveChildren(this, Digit.class)) {
            d.setPlayDtmf(mPlayDtmf);
        }
        super.onFinishInflate();
    }

    @Override
    public void setAddressWidget(AddressText addressWidget) {
        // Every AddressAware found anywhere below the pad receives the same widget; the pad itself
        // only forwards it.
        for (AddressAware aware: retrieveChildren(this, AddressAware.class)) {
            aware.setAddressWidget(addressWidget);
        }
    }

    /**
     * Depth-first walk in layout order. Nested ViewGroups are recursed into but never tested
     * against clazz themselves, so only non-group views are collected, and an empty group yields
     * an empty list.
     */
    @NonNull
    private final <T> Collection<T> retrieveChildren(@NonNull ViewGroup parent, @NonNull Class<T> clazz) {
        Collection<T> matches = new ArrayList<>();
        for (int i=0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);

            if (child instanceof ViewGroup) {
                matches.addAll(retrieveChildren((ViewGroup) child, clazz));
            } else if (clazz.isInstance(child)) {
                matches.add(clazz.cast(child));
            }
        }
        return matches;
    }

    /*Save Data in shared preference
    * */
    public static void saveInPreference(String key,String value,Context context){
        // Writes to the default preferences for the given context; commit() blocks until the write
        // finishes, and its success result is ignored.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor =sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /*
    * we fetch value from SharedPreference as follows...*/
    @Nullable
    public String getFromPreference(String key)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A missing key yields the empty default rather than null; the lookup uses this view's
        // context.
        String name = sharedPreferences.getString(key, "");
        return  name;
    }

}
