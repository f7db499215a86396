/*
 * Typed accessors over one private SharedPreferences file. Each setter commits synchronously, so
 * its value is on disk when it returns. When a key is absent, getters return a fixed default:
 * mostly an empty string, sometimes null, true for getNewLaunch and 91 for getSelectCountry. Some
 * accessors share a key, and a few derive their values from other settings instead of storing
 * them.
 */
package com.talvovio.row.calls.tinkerSupport;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings, one pair of accessors a value, kept in one SharedPreferences file.
 */
public class CustomPreferences {
    private static final String PREFS_NAME = "tinker_preferences";
    private final SharedPreferences prefs;

    public CustomPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * getString throws ClassCastException if the key holds a value that is not a string.
     */
    private String get(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    private void put(String key, String value) {
        // commit blocks the calling thread until the write finishes; the success result it returns
        // is ignored.
        prefs.edit().putString(key, value).commit();
    }

    public void ClearPrefStores() {
        // Removes every key in this file, so all getters fall back to their defaults afterward;
        // for example, getNewLaunch returns true again.
        prefs.edit().clear().commit();
    }

    public String getAPIDomain() { return get("api_domain", ""); }
    public void setAPIDomain(String value) { put("api_domain", value); }

    public String getAPIStage() { return get("api_stage", ""); }
    public void setAPIStage(String value) { put("api_stage", value); }

    public String getAccessToken() { return get("access_token", ""); }
    public void setAccessToken(String value) { put("access_token", value); }

    public String getRefreshToken() { return get("refresh_token", ""); }
    public void setRefreshToken(String value) { put("refresh_token", value); }

    public String getEncryptionHeader() { return get("encryption_header", ""); }
    public void setEncryptionHeader(String value) { put("encryption_header", value); }

    public String getUserName() { return get("user_name", ""); }
    public void setUserName(String value) { put("user_name", value); }

    // The typed password of the login screen (auth key) and the password of the sign-up replies
    // are one stored value.
    public String getPassword() { return get("password", ""); }
    public void setPassword(String value) { put("password", value); }

    public String getAuthKey() { return getPassword(); }
    public void setAuthKey(String value) { setPassword(value); }

    public String getAccountNumber() { return get("account_number", ""); }
    public void setAccountNumber(String value) { put("account_number", value); }

    public String getCountryCode() { return get("country_code", ""); }
    public void setCountryCode(String value) { put("country_code", value); }

    public String getBalance() { return get("balance", ""); }
    public void setBalance(String value) { put("balance", value); }

    // The balance page of the API server; the user name is appended to it.
    public String getBalanceLink() {
        // Example: domain 'd' and stage 's' give HDSupport.https + 'd/s/balance?mobile='. Empty
        // settings leave the host and stage empty in the link.
        return HDSupport.https + getAPIDomain() + "/" + getAPIStage() + "/balance?mobile=";
    }

    /**
     * Returns the same value as getAPIDomain, not the separate 'domain' key that getDomain reads.
     */
    public String getDomainurl() { return getAPIDomain(); }

    /**
     * This class has no setter for 'called_number', so it returns an empty string until that key
     * holds a value.
     */
    public String getCalledNumber() { return get("called_number", ""); }

    public boolean getCallingScreen() { return prefs.getBoolean("calling_screen", false); }
    public void setCallingScreen(boolean value) { prefs.edit().putBoolean("calling_screen", value).commit(); }

    public boolean getNewLaunch() { return prefs.getBoolean("new_launch", true); }
    public void setNewLaunch(boolean value) { prefs.edit().putBoolean("new_launch", value).commit(); }

    public void setExit(boolean value) { prefs.edit().putBoolean("exit", value).commit(); }

    /**
     * Returns 91 when never set; this value is stored as an int, unlike the string country code
     * above.
     */
    public int getSelectCountry() { return prefs.getInt("select_country", 91); }
    public void setSelectCountry(int value) { prefs.edit().putInt("select_country", value).commit(); }

    /**
     * Defaults to null, not an empty string, so callers must check for null.
     */
    public String getSelectCountryRate() { return get("select_country_rate", null); }
    public void setSelectCountryRate(String value) { put("select_country_rate", value); }

    public void setServiceCode(String value) { put("service_code", value); }

    public String getMobileVerifyType() { return get("mobile_verify_type", ""); }
    public void setMobileVerifyType(String value) { put("mobile_verify_type", value); }

    public String getLogoutUsername() { return get("logout_username", null); }
    public void setLogoutUsername(String value) { put("logout_username", value); }

    public String getDomain() { return get("domain", ""); }
    public void setDomain(String value) { put("domain", value); }

    public String getProxy() { return get("proxy", ""); }
    public void setProxy(String value) { put("proxy", value); }

    public String getTransport() { return get("transport", ""); }
    public void setTransport(String value) { put("transport", value); }

    public String getTunnelHost() { return get("tunnel_host", ""); }
    public void setTunnelHost(String value) { put("tunnel_host", value); }

    /**
     * The tunnel port is kept as a string here, whereas hdLibPreferences.setTunnelPort takes an
     * int.
     */
    public String getTunnelPort() { return get("tunnel_port", ""); }
    public void setTunnelPort(String value) { put("tunnel_port", value); }

    public String getTunnelMode() { return get("tunnel_mode", ""); }
    public void setTunnelMode(String value) { put("tunnel_mode", value); }

    public void setTunnelSip(String value) { put("tunnel_sip", value); }

    /**
     * A null default, like the one for the STUN server below, lets callers tell 'never set' from
     * an empty value.
     */
    public String getMediaEncryption() { return get("media_encryption", null); }
    public void setMediaEncryption(String value) { put("media_encryption", value); }

    public String getStunServer() { return get("stun_server", null); }
    public void setStunServer(String value) { put("stun_server", value); }
}
