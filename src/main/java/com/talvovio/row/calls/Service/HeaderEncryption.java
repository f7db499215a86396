/*
 * Builds the encrypted API-KEY value that the request code sends and saves it in
 * CustomPreferences. The plain text is the user name, a fixed salt, a country code, the literal
 * "_android_" and the current UTC time. setAESValue takes the name and code from preferences and
 * HDSupport, while setAES takes them as arguments; both stamp the time through getCurrentUTC.
 * md5Hash is an unrelated static helper that returns a lowercase hex MD5 digest.
 */
package com.talvovio.row.calls.Service;

import com.talvovio.row.calls.tinkerSupport.CustomPreferences;
import com.talvovio.row.calls.tinkerSupport.HDSupport;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class HeaderEncryption {

    CustomPreferences preferences;

    public HeaderEncryption(CustomPreferences preferences) {
        this.preferences = preferences;
    }

    public String setAESValue() {
        //AES(user + salt + Country_Code + "_android_" + gmt_timestamp)
        String aesValue = EncryptionAES.encryptString(preferences.getUserName() + "_SALT_PLACEHOLDER_" + HDSupport.COUNTRY_CODE + "_android_" + getCurrentUTC());
        // encryptString either returns Base64 text or throws, and any exception propagates to the
        // caller, so only a non-empty result is ever saved as the header.
        if (aesValue.length() > 0) {
            preferences.setEncryptionHeader(aesValue);
        } else {
            aesValue = "";
        }

        return aesValue;
    }

    public String setAES(String username, String countryCode) {
        //AES(user + salt + Country_Code + "_android_" + gmt_timestamp)
        String aesValue = EncryptionAES.encryptString(username + "_SALT_PLACEHOLDER_" + countryCode + "_android_" + getCurrentUTC());
        if (aesValue.length() > 0) {
            preferences.setEncryptionHeader(aesValue);
        } else {
            aesValue = "";
        }

        return aesValue;
    }


    /**
     * Formats with the pattern yyyy-MM-dd HH:mm:ss in UTC, so the value does not depend on the
     * device time zone. Because it changes each second, two calls a second or more apart produce
     * different headers.
     */
    public String getCurrentUTC() {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        formatter.setTimeZone(timeZone);
        Date currentDate = Calendar.getInstance().getTime();
        return formatter.format(currentDate);
    }

    //to convert any string to md5 :
    public static final String md5Hash(String s) {
        String hash = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns the signed byte into 0..255. For byte -1 this gives
                // "ff"; for byte 10 it gives "a", which the loop pads to "0a", so 16 digest bytes
                // always yield 32 characters.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            hash = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Returns an empty string if MD5 is unavailable. getBytes above uses the platform default
        // charset.
        return hash;
    }


}
