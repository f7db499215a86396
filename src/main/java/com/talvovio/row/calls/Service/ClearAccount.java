/*
 * Removes stored accounts and blanks a set of saved card-detail preferences. Account removal goes
 * through the hdLibPreferences object given to the constructor. The card fields are overwritten
 * one key at a time in the app's default SharedPreferences through the static saveInPreference
 * helper, which needs only a Context.
 */
package com.talvovio.row.calls.Service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.talvovio.row.calls.tinkerLibs.hdLibManager;
import com.talvovio.row.calls.tinkerLibs.hdLibPreferences;

import org.linphone.core.LinphoneCore;

public class ClearAccount {
    @Nullable
    LinphoneCore linphoneCore = hdLibManager.getLcIfManagerNotDestroyedOrNull();
    /**
     * Field initializers run before the constructor body, so the constructor's argument always
     * replaces this instance() value.
     */
    hdLibPreferences preferences = hdLibPreferences.instance();
    Context context;

    public ClearAccount(Context context, hdLibPreferences preference) {
        this.context = context;
        this.preferences = preference;
    }

    /**
     * A method, not a constructor, despite sharing the class name. The count is read once before
     * the loop, and each deletion is wrapped on its own so a failing index does not stop the
     * remaining ones.
     */
    public void ClearAccount() {
        int number = preferences.getAccountCount();
        for (int i = 0; i < number; i++) {
            try {
                preferences.deleteAccount(i);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Deletes the account at index 1 and returns false only if that deletion throws.
     */
    public boolean clearDIDAccount(String didNumber) {
        boolean isDeleted = true;
        try {
            preferences.deleteAccount(1);
        } catch (Exception e) {
            isDeleted = false;
        }
        return isDeleted;
    }

    /**
     * Each key gets its own synchronous commit; the last key stores the string "false" rather than
     * an empty value.
     */
    public void ClearPreferenceForStripe() {
        saveInPreference("CardNumber", "", context);
        saveInPreference("CardYear", "", context);
        saveInPreference("CardMonth", "", context);
        saveInPreference("CardCVC", "", context);
        saveInPreference("CardName", "", context);
        saveInPreference("CardEmail", "", context);
        saveInPreference("CardAddress", "", context);
        saveInPreference("CardCity", "", context);
        saveInPreference("CardZipCode", "", context);
        saveInPreference("CardCountry", "", context);
        saveInPreference("CardDetailsSaveInApp", "false", context);
    }

    public static void saveInPreference(String key, String value, Context mContext) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(key, value);

        // commit writes synchronously, and its boolean result is dropped.
        editor.commit();

    }
}
