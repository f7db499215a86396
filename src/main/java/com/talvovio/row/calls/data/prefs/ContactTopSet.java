/*
 * Keeps up to four favourite contacts in the app-private preferences file named by PREF_NAME, one
 * JSON string per numbered key. Each setter serialises a Favourite with Gson and writes it under
 * its slot's key, and each remove call deletes that key. Each getter reads the string back and
 * rebuilds the object. The slots are independent, and a getter returns null for a slot that was
 * never set, was removed, or holds text Gson cannot parse.
 */
package com.talvovio.row.calls.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.talvovio.row.calls.adapters.items.Favourite;

public class ContactTopSet implements ContactTopHelper {
    /**
     * Public so other code can open the same preferences file; contacts saved under one name are
     * not visible under another.
     */
    public static final String PREF_NAME = "ContactStore";

    /**
     * Slot keys: saved values are found only under these exact strings, so changing one loses that
     * slot's stored contact.
     */
    private static final String PREF_KEY_FAVOURITE_1 = "PREF_KEY_FAVOURITE_1";
    private static final String PREF_KEY_FAVOURITE_2 = "PREF_KEY_FAVOURITE_2";
    private static final String PREF_KEY_FAVOURITE_3 = "PREF_KEY_FAVOURITE_3";
    private static final String PREF_KEY_FAVOURITE_4 = "PREF_KEY_FAVOURITE_4";

    private final SharedPreferences mPrefs;

    public ContactTopSet(Context context) {
        // MODE_PRIVATE limits the file to this app, and every object opened with the same name
        // shares one SharedPreferences instance.
        mPrefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }


    @Override
    public void setContactRemove1() {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getContact1 already returns null.
        mPrefs.edit().remove(PREF_KEY_FAVOURITE_1).apply();
    }

    @Override
    public void setContactRemove2() {
        mPrefs.edit().remove(PREF_KEY_FAVOURITE_2).apply();
    }

    @Override
    public void setContactRemove3() {
        mPrefs.edit().remove(PREF_KEY_FAVOURITE_3).apply();
    }

    @Override
    public void setContactRemove4() {
        mPrefs.edit().remove(PREF_KEY_FAVOURITE_4).apply();
    }


    @Override
    public void setContact1(Favourite favourite) {
        // Preferences cannot hold objects, so Gson turns the Favourite's fields into a JSON string
        // first.
        final String gsonStr = new Gson().toJson(favourite);
        mPrefs.edit().putString(PREF_KEY_FAVOURITE_1, gsonStr).apply();
    }

    @Override
    public void setContact2(Favourite favourite) {
        final String gsonStr = new Gson().toJson(favourite);
        mPrefs.edit().putString(PREF_KEY_FAVOURITE_2, gsonStr).apply();
    }

    @Override
    public void setContact3(Favourite favourite) {
        final String gsonStr = new Gson().toJson(favourite);
        mPrefs.edit().putString(PREF_KEY_FAVOURITE_3, gsonStr).apply();
    }

    @Override
    public void setContact4(Favourite favourite) {
        final String gsonStr = new Gson().toJson(favourite);
        mPrefs.edit().putString(PREF_KEY_FAVOURITE_4, gsonStr).apply();
    }


    @Override
    public Favourite getContact1(Class<Favourite> favouriteClass) {
        // A missing key yields null here, which skips parsing and leaves the result null.
        String itemStr = mPrefs.getString(PREF_KEY_FAVOURITE_1, null);
        Gson gson = new Gson();
        Favourite item = null;
        if (itemStr != null) {
            try {
                // The class argument tells Gson what to build; getContact2 to getContact4 repeat
                // this logic with their own keys.
                item = gson.fromJson(itemStr, favouriteClass);
            } catch (Exception e) {
                // unreadable stored value is treated as no contact
            }
        }
        return item;
    }

    @Override
    public Favourite getContact2(Class<Favourite> favouriteClass) {
        String itemStr = mPrefs.getString(PREF_KEY_FAVOURITE_2, null);
        Gson gson = new Gson();
        Favourite item = null;
        if (itemStr != null) {
            try {
                item = gson.fromJson(itemStr, favouriteClass);
            } catch (Exception e) {
                // unreadable stored value is treated as no contact
            }
        }
        return item;
    }

    @Override
    public Favourite getContact3(Class<Favourite> favouriteClass) {
        String itemStr = mPrefs.getString(PREF_KEY_FAVOURITE_3, null);
        Gson gson = new Gson();
        Favourite item = null;
        if (itemStr != null) {
            try {
                item = gson.fromJson(itemStr, favouriteClass);
            } catch (Exception e) {
                // unreadable stored value is treated as no contact
            }
        }
        return item;
    }

    @Override
    public Favourite getContact4(Class<Favourite> favouriteClass) {
        String itemStr = mPrefs.getString(PREF_KEY_FAVOURITE_4, null);
        Gson gson = new Gson();
        Favourite item = null;
        if (itemStr != null) {
            try {
                item = gson.fromJson(itemStr, favouriteClass);
            } catch (Exception e) {
                // unreadable stored value is treated as no contact
            }
        }
        return item;
    }
}
