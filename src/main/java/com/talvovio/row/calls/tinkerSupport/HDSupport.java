package com.talvovio.row.calls.tinkerSupport;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvovio.row.calls.stripePurchasePack.CreditItem;

import java.util.ArrayList;

/**
 * The app's shared settings and state, read and written across the screens.
 */
public class HDSupport {
    // Address settings: the scheme and the place of the domain config. A start script or a test
    // points them at another server.
    public static String https = "https://";
    // The config's name is one path segment: Retrofit encodes a "/" in it.
    public static String googleStorageBase = "https://storage.googleapis.com/row-calls-config/";
    public static String googleStorageInitial = "domain.json";

    public static String HEADER_X_API_KEY = "row-calls-android";
    // Prefix of the SIP user name
    public static String HEAD_PASS = "row";
    public static int COUNTRY_CODE;
    public static String networkConnection = "";
    public static String strPhoneNumber = "";
    public static String strPortOption = null;

    // Path pieces of the older web API
    public static String stripeApi = "/stripe/credits?";
    public static String send_sms = "/sms/send?";
    public static String getBalance = "/balance?";

    // Views shared between the screens
    public static TextView balance_txt;
    public static EditText edtDialNumber;
    public static EditText edt_searchContact;
    public static LinearLayout searchView;
    public static boolean layoutContact;

    public static int offset;
    public static boolean callfromDialerFragment;
    public static double accountBalance;
    public static double ratePerMinute;
    public static String message;
    public static ArrayList<CreditItem> AllCreditsList = new ArrayList<>();
}
