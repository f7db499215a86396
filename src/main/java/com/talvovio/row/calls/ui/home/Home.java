/*
 * Runs the main screen of a SIP calling app: a three-tab pager (dialer, contacts, recent calls), a
 * balance label, a per-country rate picker, and a Linphone listener that opens CallingScreen when
 * an outgoing call starts. onCreate goes to LauncherActivity unless hdLibManager already exists;
 * otherwise it builds the views, registers the call listener and sets the device rotation. On a
 * new launch, onStart fetches an encrypted server configuration, decodes it into fields, and
 * setNewSettings copies any changed values into CustomPreferences and hdLibPreferences. onResume
 * refreshes the balance, pushes a pending FCM token once, starts hdLibService if needed and
 * refreshes SIP registrations. Other classes reach this activity through static fields such as
 * context, instance and HDSupport.balance_txt, so onCreate must have run before they are read.
 */
package com.talvovio.row.calls.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.talvovio.row.calls.ContactDetailsSupport.ContactDetails;
import com.talvovio.row.calls.R;
import com.talvovio.row.calls.Service.EncryptionAES;
import com.talvovio.row.calls.Service.HeaderEncryption;
import com.talvovio.row.calls.Service.NetworkChangeReceiver;
import com.talvovio.row.calls.Service.RefreshToken;
import com.talvovio.row.calls.data.networks.APIService;
import com.talvovio.row.calls.fragments.ContactsFragment_new;
import com.talvovio.row.calls.fragments.DialerFragment;
import com.talvovio.row.calls.fragments.RecentCallLog;
import com.talvovio.row.calls.tinkerLibs.BluetoothManager;
import com.talvovio.row.calls.tinkerLibs.hdLibManager;
import com.talvovio.row.calls.tinkerLibs.hdLibPreferences;
import com.talvovio.row.calls.tinkerLibs.hdLibService;
import com.talvovio.row.calls.tinkerSupport.CustomPreferences;
import com.talvovio.row.calls.tinkerSupport.HDSupport;
import com.talvovio.row.calls.utils.InternetConnection;
import com.talvovio.row.calls.ui.calling.CallingScreen;
import com.talvovio.row.calls.ui.checkrate.CheckRatesMethod;
import com.talvovio.row.calls.ui.launcher.LauncherActivity;
import com.talvovio.row.calls.ui.recharge.Recharge;
import com.talvovio.row.calls.ui.settings.MainSetting;
import com.talvovio.row.calls.utils.CustomDisplay;
import com.talvovio.row.calls.utils.popupView.QuickAction;
import com.talvovio.row.calls.utils.popupView.ActionItem;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.PayloadType;
import org.linphone.mediastream.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

public class Home extends FragmentActivity
{
    private LinphoneCore lc;
    private LinphoneCoreListenerBase mListener;
    /**
     * Request code given to startActivityForResult whenever CallingScreen is opened for an
     * outgoing call.
     */
    private static final int CALL_ACTIVITY = 19;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private boolean doubleBackToExitPressedOnce = false;
    private OrientationEventListener mOrientationHelper;
    /**
     * Last orientation bucket in degrees (0, 90, 180 or 270). It is -1 until onCreate sets it, and
     * LocalOrientationEventListener compares against it so the core is updated only when the
     * bucket changes.
     */
    private int mAlwaysChangingPhoneAngle = -1;
    @NonNull
    public static Context context;
    /**
     * Written by setAddressGoToDialerAndCall and read by startIncallActivity when the call did not
     * come from the dialer fragment.
     */
    String dialedNumber, callerName, callerImageUrl;
    private boolean mDisableRegistrationStatus;
    CustomPreferences preferences;
    hdLibPreferences libPreferences;
    QuickAction countryPopup;
    TextView minuteText;
    ImageView flagImage;
    /**
     * Flipped on every onResume, so resumes alternate between resetting the dialer "pos"
     * preference and redisplaying the cached balance.
     */
    Boolean balanceToggle = false;
    public static String blink = "";
    LinearLayout settingsLayout;
    LinearLayout rateLayout;
    @Nullable
    String sipDomain = null, sipProxy = null, mediaEncryption = null, transport = null, apiDomain = null;
    @Nullable
    String tunnelPort = null, tunnelHost = null, tunnelMode = null;
    /**
     * Holds the stage from the server configuration, which is saved to preferences and used in
     * later API calls.
     */
    String apiStage = "";
    @Nullable
    String pendingStatus = null, pendingError = null;
    @Nullable
    private static Home instance;
    @Nullable
    public static Home instance()
    {
        if (instance == null)
            instance = new Home();
        return instance;
    }
    @Nullable
    String stunServer= null;
    AnimationDrawable frameAnimation;
    public static boolean contactFragment = false;
    public static boolean callFromHome = false;
    @NonNull
    public static String callingnumberfromHome = "";
    @NonNull
    public static ArrayList<ContactDetails> contactDetailsArrayList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without a lib manager there is no core to call through, so the activity closes and
        // relaunches the same intent through LauncherActivity; none of the setup below runs in
        // that case.
        if (!hdLibManager.isInstanciated())
        {
            finish();
            startActivity(getIntent().setClass(this, LauncherActivity.class));
        }
        else
        {
            // Bluetooth is set up only when no headset is already reported as available.
            if(!BluetoothManager.getInstance().isBluetoothHeadsetAvailable()){
                BluetoothManager.getInstance().initBluetooth();

            }
            // Window.setStatusBarColor exists only from Lollipop on, so older devices keep the
            // default status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatus));
            }
            setContentView(R.layout.activity_home);
            MobileAds.initialize(this,"ca-app-pub-0000000000000000~0000000000");
            context = this;
            // The balance view is stored statically so GetBalance and other classes can update it
            // without holding this activity.
            HDSupport.balance_txt = (TextView) findViewById(R.id.textview_balance);
            settingsLayout = (LinearLayout) findViewById(R.id.image_setting);
            rateLayout = (LinearLayout) findViewById(R.id.linear_rate);
            minuteText = (TextView) findViewById(R.id.minute);
            flagImage = (ImageView) findViewById(R.id.image_colinflg);
            preferences = new CustomPreferences(Home.this);

            // Action ids 1, 2 and 3 are matched in the click listener below to dialing codes 91,
            // 92 and 880. The same codes select flags in getImage.
            final ActionItem indiaRate = new ActionItem(1, "INDIA", ContextCompat.getDrawable(Home.this, R.drawable.flag_india));
            final ActionItem pakistanRate = new ActionItem(2, "PAKISTAN", ContextCompat.getDrawable(Home.this, R.drawable.flag_pakistan));
            final ActionItem bangladeshRate = new ActionItem(3, "BANGLADESH", ContextCompat.getDrawable(Home.this, R.drawable.flag_bangladesh));
            countryPopup = new QuickAction(Home.this, QuickAction.VERTICAL);
            countryPopup.addActionItem(indiaRate);
            countryPopup.addActionItem(pakistanRate);
            countryPopup.addActionItem(bangladeshRate);
            countryPopup.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
            {
                @Override
                public void onItemClick(QuickAction source, int pos, int actionId)
                {
                    // showRate is true for a user choice, so the rate is shown. An id other than 1
                    // to 3 does nothing.
                    switch (actionId)
                    {
                        case 1:
                            checkRate("91", R.drawable.flag_india, true);
                            break;
                        case 2:
                            checkRate("92", R.drawable.flag_pakistan, true);

                            break;
                        case 3:
                            checkRate("880", R.drawable.flag_bangladesh, true);
                            break;
                    }
                }
            });
            rateLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    countryPopup.show(v);
                }
            });
            HDSupport.balance_txt.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent i = new Intent(Home.this, Recharge.class);
                    startActivity(i);

                }
            });

            // The balance is fetched only when online. Any exception from the request is swallowed
            // and the label keeps its text.
            InternetConnection internetConnection = new InternetConnection(Home.this);
            if (internetConnection.isConnectingToInternet()) {
                try {
                    new GetAccountBalanceMethod(Home.this, preferences).getBalanceHome(minuteText, flagImage);
                } catch (Exception e) {

                }
            } else {
                Toast.makeText(Home.this, "Oops! something went wrong. We couldn't connect to Harbor network. Please check your internet connection and try again." , Toast.LENGTH_SHORT).show();
            }
            libPreferences = hdLibPreferences.instance();
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            // A limit of 2 keeps all three tab fragments alive while swiping between the outermost
            // tabs, so none is recreated.
            viewPager.setOffscreenPageLimit(2);
            // The adapter must be set before setupWithViewPager so the tabs exist. setupTabIcons
            // then reads tabs 0 to 2, which this adapter supplies.
            setupViewPager(viewPager);
            tabLayout = (TabLayout) findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);
            setupTabIcons();

               settingsLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent i = new Intent(Home.this, MainSetting.class);
                        startActivity(i);

                    }
                });
            // onPageScrolled fires many times during one swipe. Each call hides the keyboard and
            // passes the current position to setTap, which clears the contact search on positions
            // 1 and 2.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2)
                {
                    hideSoftKeyboard();
                    if (i == 0)
                    {
                        Log.e("00000positionOffset", String.valueOf(v));
                    }
                    else if (i == 2)
                    {
                        Log.e("222positionOffset", String.valueOf(v));
                    }
                    setTap(i);
                }

                @Override
                public void onPageSelected(int i)
                {
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
            HDSupport.balance_txt.setVisibility(View.VISIBLE);
            // Published here, after all views and preferences are ready, so callers of instance()
            // get an activity they can use.
            instance = this;

            // OutgoingInit opens CallingScreen for the new call. On end, error or release,
            // resetClassicMenuLayoutAndGoBackToCallIfStillRunning reopens the screen if another
            // call is still active.
            mListener = new LinphoneCoreListenerBase()
        {
            @Override
            public void callState(LinphoneCore lc, final LinphoneCall call, LinphoneCall.State state, final String message)
            {
                if (state == LinphoneCall.State.OutgoingInit)
                {
                    startIncallActivity(call);
                }
                else if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error || state == LinphoneCall.State.CallReleased)
                {
                    resetClassicMenuLayoutAndGoBackToCallIfStillRunning();
                }
            }
        };
            // The listener is added only when the core exists. onDestroy removes it the same way,
            // so a destroyed activity gets no callbacks.
            LinphoneCore lc = hdLibManager.getLcIfManagerNotDestroyedOrNull();
            if (lc != null)
            {
                lc.addListener(mListener);
            }



            // Turns the display's Surface constant into degrees, for example ROTATION_90 becomes
            // 90. Any other value leaves 0.
            int rotation = 0;
            switch (getWindowManager().getDefaultDisplay().getRotation())
            {
                case Surface.ROTATION_0:
                    rotation = 0;
                    break;
                case Surface.ROTATION_90:
                    rotation = 90;
                    break;
                case Surface.ROTATION_180:
                    rotation = 180;
                    break;
                case Surface.ROTATION_270:
                    rotation = 270;
                    break;
            }
            // Gives the core the starting rotation and stores it as the last angle, so the
            // orientation listener reacts only to a later bucket change.
            hdLibManager.getLc().setDeviceRotation(rotation);
            mAlwaysChangingPhoneAngle = rotation;
        }

    }

    private boolean displayServiceNotification()
    {
        return hdLibPreferences.instance().getServiceNotificationVisibility();
    }


    /**
     * The exit flag is saved before the service stops, so code that reads it later sees that the
     * user chose to exit.
     */
    public void Exit()
    {
        preferences.setExit(true);
        stopService(new Intent(Intent.ACTION_MAIN).setClass(this, hdLibService.class));
        this.finish();
    }

    /**
     * Deletes account indexes 0 to count-1, with count read once before the loop. An exception on
     * one index is swallowed and the loop goes on.
     */
    public void ClearAccount()
    {
        int count = libPreferences.getAccountCount();
        for (int i = 0; i < count; i++)
        {
            try
            {
                libPreferences.deleteAccount(i);
            } catch (Exception e)
            {

            }
        }
    }

    /**
     * When the core exists and still has calls, the first call in its list is reopened in
     * CallingScreen. Otherwise nothing happens.
     */
    public void resetClassicMenuLayoutAndGoBackToCallIfStillRunning()
    {
        if (hdLibManager.isInstanciated() && hdLibManager.getLc().getCallsNb() > 0)
        {
            startIncallActivity(hdLibManager.getLc().getCalls()[0]);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The configuration fetch runs only while the new-launch flag is set. The flag is cleared
        // only after a decoded response with status "true", so a failed fetch is tried again on
        // the next onStart.
        if (preferences.getNewLaunch())
        {
            InternetConnection internetConnection = new InternetConnection(Home.this);
            if (internetConnection.isConnectingToInternet())
            {

                try
                {
                    // setAESValue runs first so getEncryptionHeader returns the value just set.
                    // NO_WRAP keeps the Base64 text free of newlines, which are not allowed in an
                    // HTTP header value.
                    new HeaderEncryption(preferences).setAESValue();
                    final String encodedHeader = Base64.encodeToString(preferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);
                    // The interceptor adds the bearer token, the encoded API-KEY and the X-API-Key
                    // to every request. The token is read when each request is sent, not when the
                    // client is built.
                    OkHttpClient okClient = new OkHttpClient()
                            .newBuilder()
                            .addInterceptor(new Interceptor() {
                                @Override
                                public Response intercept(Chain chain) throws IOException {
                                    Request original = chain.request();

                                    Request.Builder requestBuilder = original.newBuilder()
                                            .header("Authorization", "Bearer " + preferences.getAccessToken())
                                            .header("API-KEY",""+encodedHeader )
                                            .header("X-API-Key", "" + HDSupport.HEADER_X_API_KEY);

                                    Request request = requestBuilder.build();
                                    return chain.proceed(request);
                                }
                            })
                            .build();
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(HDSupport.https + preferences.getAPIDomain())
                            .client(okClient)
                            .build();
                    APIService service = retrofit.create(APIService.class);
                    // Sets HDSupport.networkConnection, which the next line sends to the server as
                    // the network type.
                    getInternetType();
                    Call<ResponseBody> call = service.serviceCodeApi(preferences.getAPIStage(), preferences.getUserName(), "2266", HDSupport.networkConnection, preferences.getCountryCode());
                    call.enqueue(new Callback<ResponseBody>()
                    {
                        @Override
                        public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response)
                        {
                            Log.e("response.code()" + response.code(), "");
                            // On 400 or 401 a token refresh starts and this response is not used,
                            // so the new-launch flag stays set.
                            if (response.code() == 400 || response.code() == 401)
                            {
                                RefreshToken refreshToken = new RefreshToken(preferences,Home.this);
                                refreshToken.RefreshToken();
                            }
                            else
                            {
                                // If the body cannot be read, the text stays "NULL". The
                                // JSONObject constructor then throws, the exception is caught
                                // below, and nothing is saved.
                                String responseString = "NULL";
                                try
                                {
                                    responseString = new String(response.body().bytes());
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                                try
                                {
                                    if (!TextUtils.isEmpty(responseString))
                                    {
                                        try
                                        {
                                            JSONObject jObj = new JSONObject(responseString);
                                            String status = jObj.getString("status");
                                            // The outer object carries a status and an
                                            // AES-encrypted "data" string. Decrypted, that string
                                            // is a second JSON object with its own status, and
                                            // both must be "true" before anything is applied.
                                            if (status.equalsIgnoreCase("true"))
                                            {
                                                JSONObject jObjSERVER = null;
                                                try {
                                                        String decryptStr = EncryptionAES.decryptString(jObj.getString("data"));
                                                       jObjSERVER = new JSONObject(decryptStr);
                                                        if (jObjSERVER.getString("status").equalsIgnoreCase("true"))
                                                        {
                                                            // getString throws JSONException when a key is
                                                            // missing, so one missing key means no field is
                                                            // saved to preferences and the flag stays set.
                                                            sipDomain = jObjSERVER.getString("domain");
                                                            sipProxy = jObjSERVER.getString("proxy");
                                                            apiStage = jObjSERVER.getString("stage");
                                                            transport = jObjSERVER.getString("transport");
                                                            mediaEncryption = jObjSERVER.getString("mediaEncryption");
                                                            apiDomain = jObjSERVER.getString("api_domain");
                                                            tunnelPort = jObjSERVER.getString("tunnelPort");
                                                            tunnelHost = jObjSERVER.getString("tunnelhost");
                                                            tunnelMode = jObjSERVER.getString("tunnelMode");
                                                            if (jObjSERVER.has("stunServer"))
                                                            {
                                                                stunServer = jObjSERVER.getString("stunServer");
                                                            }
                                                            // A NullPointerException inside setNewSettings is
                                                            // swallowed, so the new-launch flag is still cleared
                                                            // and the stage and domain are still saved.
                                                            try
                                                            {
                                                                setNewSettings();
                                                            } catch (NullPointerException e) {

                                                            }
                                                            preferences.setNewLaunch(false);

                                                            // Stage and domain are saved last, so requests made
                                                            // after this point use the new base URL and stage.
                                                            preferences.setAPIStage(apiStage);
                                                            preferences.setAPIDomain(apiDomain);
                                                        }
                                                    }  catch (JSONException e) {
                                                    e.printStackTrace();}
                                                }
                                        }
                                        catch (JSONException e)
                                        {

                                        }
                                    }
                                }
                                catch (NumberFormatException ne)
                                {
                                    ne.printStackTrace();
                                }
                            }
                        }
                        // A network failure is ignored. The flag stays set, so the fetch runs
                        // again on the next onStart.
                        @Override
                        public void onFailure(Call<ResponseBody> call, @NonNull Throwable t)
                        {
                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        // Starts the Firebase user action. onStop ends the same action.
        FirebaseUserActions.getInstance().start(getIndexApiAction());
        // The saved country code becomes the rate query and, through getImage, the flag drawable.
        // For example 880 uses the Bangladesh flag. showRate is false here.
        checkRate("" + preferences.getSelectCountry(), getImage(preferences.getSelectCountry()),false);
    }

    @Override
    protected void onDestroy()
    {
        // The orientation sensor is stopped and dropped so it no longer calls into the core after
        // this screen is gone.
        if (mOrientationHelper != null)
        {
            mOrientationHelper.disable();
            mOrientationHelper = null;
        }
        try
        {
            // Removes the call listener that onCreate added, then clears the static instance so
            // instance() no longer returns this activity.
            LinphoneCore lc = hdLibManager.getLcIfManagerNotDestroyedOrNull();
            if (lc != null)
            {
                lc.removeListener(mListener);
            }
            instance = null;
            super.onDestroy();
            System.gc();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }

    }
    @Override
    protected void onResume()
    {
        super.onResume();  
        HDSupport.offset = 0;
        try
        {
            // When the core is gone, the launcher opens with CLEAR_TOP and this activity finishes.
            if (hdLibManager.getLcIfManagerNotDestroyedOrNull() == null) {
                Intent intent = new Intent(this, LauncherActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                this.finish();
            }
        }
        catch (Exception e)
        {
        }
        InternetConnection internetConnection = new InternetConnection(Home.this);
        if (internetConnection.isConnectingToInternet()) {
            // Both branches fetch the balance. The calling-screen flag is only reset so it does
            // not stay set.
            if (preferences.getCallingScreen())
            {
                preferences.setCallingScreen(false);
                try {
                    new GetAccountBalanceMethod(Home.this, preferences).getBalanceHome(minuteText, flagImage);
                } catch (Exception e) {

                }
            } else {
                try {
                    new GetAccountBalanceMethod(Home.this, preferences).getBalanceHome(minuteText, flagImage);
                } catch (Exception e) {

                }
            }
        }
        // Example: the first resume after creation resets the dialer "pos" preference to "0". The
        // next resume shows the balance stored in preferences, and the cycle repeats.
        if (!balanceToggle)
        {
            balanceToggle = true;
            DialerFragment.saveInPreference("pos", "0", Home.this);
        }
        else
        {
            balanceToggle = false;
            HDSupport.balance_txt.setText(preferences.getBalance());
        }
        // A token waits here when "FCMRefresh" is true. The flag is cleared before UpdateFCMToken
        // so the token is sent only once. A blank token leaves the flag set for a later resume.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean send = sharedPref.getBoolean("FCMRefresh", false);
        String token = sharedPref.getString("FCMToken", "");
        Log.e("fcmToken", "fcmToken " + token + "fcmRefresh" + send);
        if (send)
        {
            if (token.trim().length() > 0)
            {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("FCMRefresh", false);
                editor.apply();
                UpdateFCMToken(token);
            }
        }

        // Starts hdLibService when it does not report ready, so the core keeps running while this
        // screen is visible.
        if (!hdLibService.isReady())
        {
            startService(new Intent(Intent.ACTION_MAIN).setClass(this, hdLibService.class));
        }
        try
        {
            // Re-sends SIP registrations. When the core is null the call throws, and the
            // NullPointerException is only logged.
            hdLibManager.getLcIfManagerNotDestroyedOrNull().refreshRegisters();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }

        try {
            // When the network type seen on the last fetch differs from the current one, the
            // service code is fetched again through NetworkChangeReceiver. Any exception, such as
            // a null stored type, is ignored.
            if (!HDSupport.networkConnection.equals(NetworkChangeReceiver.getInternetNetwork(Home.this)))
            {
                NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();
                networkChangeReceiver.ChangeServiceCode(Home.this);
            }
        }
        catch (Exception e)
        {

        }
    }

    private void setNewSettings()
    {
        // CustomPreferences keeps the app's copy of each value and hdLibPreferences configures the
        // SIP library. Each value below is written to the library only when it differs from the
        // saved copy.
        hdLibPreferences mPrefs = hdLibPreferences.instance();
        // Tunnel settings are replaced together when the host, port or mode changes. A mode other
        // than "enable" or "disable" is kept in CustomPreferences alone.
        if (!preferences.getTunnelHost().equals(tunnelHost) || !preferences.getTunnelPort().equals(tunnelPort)
                || !preferences.getTunnelMode().equals(tunnelMode))
        {
            preferences.setTunnelPort(tunnelPort);
            preferences.setTunnelHost(tunnelHost);
            preferences.setTunnelMode(tunnelMode);
            if (preferences.getTunnelMode().equalsIgnoreCase("enable"))
            {
                mPrefs.setTunnelHost(preferences.getTunnelHost());
                // A non-numeric port keeps the engine's port, and the other settings are still
                // saved.
                try
                {
                    mPrefs.setTunnelPort(Integer.parseInt(preferences.getTunnelPort()));
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
                mPrefs.setTunnelMode(preferences.getTunnelMode());
            }
            else if (preferences.getTunnelMode().equalsIgnoreCase("disable"))
            {
                mPrefs.setTunnelMode(preferences.getTunnelMode());
            }
        }
        // Proxy, domain and transport are compared one by one, and only a changed value is written
        // to account index 0. A NullPointerException from the library write is logged while the
        // app's copy stays updated.
        if (!preferences.getProxy().equals(sipProxy))
        {
            preferences.setProxy(sipProxy);
            try {
                mPrefs.setAccountProxy(0, preferences.getProxy());
            }
            catch (NullPointerException e){e.printStackTrace();}

        }

        if (!preferences.getDomain().equals(sipDomain))
        {
            preferences.setDomain(sipDomain);
            try {
                mPrefs.setAccountDomain(0, preferences.getDomain());
            }
            catch (NullPointerException e){e.printStackTrace();}

        }

        if (!preferences.getTransport().equals(transport))
        {
            preferences.setTransport(transport);
            try {
                mPrefs.setAccountTransport(0, preferences.getTransport());
            }
            catch (NullPointerException e){e.printStackTrace();}


        }


        // The STUN server is compared ignoring case. If the comparison throws a
        // NullPointerException, for example when no STUN server has been saved yet, both stores
        // are written anyway.
        try
          {
       if (!preferences.getStunServer().equalsIgnoreCase(stunServer))
            {
                preferences.setStunServer(stunServer);
                mPrefs.setStunServer(stunServer);
            }
        }
      catch (NullPointerException e)
      {
          preferences.setStunServer(stunServer);
          mPrefs.setStunServer(stunServer);
        e.printStackTrace();
      }

       // On first use (nothing saved) the value is always applied; later it is applied only on
       // change. Matching ignores case: "srtp" gives SRTP, "zrtp" gives ZRTP, "dtls" gives DTLS,
       // and any other text gives None.
       if(preferences.getMediaEncryption()==null){
           preferences.setMediaEncryption(mediaEncryption);
           if (mediaEncryption.equalsIgnoreCase("SRTP"))
           {
               LinphoneCore.MediaEncryption mediaEncry = LinphoneCore.MediaEncryption.SRTP;

               hdLibPreferences.instance().setMediaEncryption(mediaEncry);
           }
           else if (mediaEncryption.equalsIgnoreCase("ZRTP"))
           {
               LinphoneCore.MediaEncryption mediaEncry = LinphoneCore.MediaEncryption.ZRTP;

               hdLibPreferences.instance().setMediaEncryption(mediaEncry);
           }
           else if (mediaEncryption.equalsIgnoreCase("DTLS"))
           {
               LinphoneCore.MediaEncryption mediaEncry = LinphoneCore.MediaEncryption.DTLS;

               hdLibPreferences.instance().setMediaEncryption(mediaEncry);
           }
           else
           {
               LinphoneCore.MediaEncryption mediaEncry = LinphoneCore.MediaEncryption.None;
               hdLibPreferences.instance().setMediaEncryption(mediaEncry);

           }
       }
          else if(!preferences.getMediaEncryption().equals(mediaEncryption)) {
              preferences.setMediaEncryption(mediaEncryption);
           if (mediaEncryption.equalsIgnoreCase("SRTP"))
           {
               LinphoneCore.MediaEncryption mediaEncry = LinphoneCore.MediaEncryption.SRTP;
               hdLibPreferences.instance().setMediaEncryption(mediaEncry);
           }
           else if (mediaEncryption.equalsIgnoreCase("ZRTP"))
           {
               LinphoneCore.MediaEncryption mediaEncry = LinphoneCore.MediaEncryption.ZRTP;
               hdLibPreferences.instance().setMediaEncryption(mediaEncry);
           }
           else if (mediaEncryption.equalsIgnoreCase("DTLS"))
           {
               LinphoneCore.MediaEncryption mediaEncry = LinphoneCore.MediaEncryption.DTLS;
               hdLibPreferences.instance().setMediaEncryption(mediaEncry);
           }
           else
           {
               LinphoneCore.MediaEncryption mediaEncry = LinphoneCore.MediaEncryption.None;
               hdLibPreferences.instance().setMediaEncryption(mediaEncry);
           }
       }

       try{

           // Audio codecs are set only when the core exists. g729 is turned on; speex at 8000 and
           // 16000 Hz, PCMU and PCMA are turned off. A LinphoneCoreException on one codec is
           // logged and the next is still processed.
           LinphoneCore lc = hdLibManager.getLcIfManagerNotDestroyedOrNull();
           if (lc != null)
           {
               PayloadType g729= lc.findPayloadType("g729");
               try{
                   lc.enablePayloadType(g729, true);
               }
               catch(LinphoneCoreException e){
                   e.printStackTrace();
               }

               PayloadType speex8= lc.findPayloadType("speex",8000);
               try{
                   lc.enablePayloadType(speex8, false);
               }
               catch(LinphoneCoreException e){
                   e.printStackTrace();
               }
               PayloadType speex16= lc.findPayloadType("speex",16000);
               try{
                   lc.enablePayloadType(speex16, false);
               }
               catch(LinphoneCoreException e){
                   e.printStackTrace();
               }

               PayloadType  pcmu= lc.findPayloadType("pcmu");
               try{
                   lc.enablePayloadType(pcmu, false);
               }
               catch(LinphoneCoreException e){
                   e.printStackTrace();
               }

               PayloadType  pcma= lc.findPayloadType("pcma");
               try{
                   lc.enablePayloadType(pcma, false);
               }
               catch(LinphoneCoreException e){
                   e.printStackTrace();
               }
               // Sets the g729 receive format parameter to "annexb=no". Any exception in this
               // block is caught and logged by the outer catch.
               g729.setRecvFmtp("annexb=no");
           }
       }
       catch (Exception e){
           e.printStackTrace();
       }
    }

   private void getInternetType()
    {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null)
        {

            // Any active network that is not Wi-Fi is reported as "3G". With no active network the
            // previous value stays and a toast is shown.
            boolean isWiFi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
            if (isWiFi)
            {
                HDSupport.networkConnection = "Wi_Fi";
            }
            else
            {
                HDSupport.networkConnection = "3G";
            }
        }
        else
        {
            Toast.makeText(Home.this, "Oops! something went wrong. We couldn't connect to Harbor network. Please check your internet connection and try again." , Toast.LENGTH_SHORT).show();
        }
    }

    public void setAddressGoToDialerAndCall(String number, String name, String imgurl)
    {
        // Keeps only digits and '+'. For example " +91 98-76 " becomes "+919876". The cleaned
        // number, the name and the image URL are kept for startIncallActivity, which the
        // OutgoingInit callback calls.
        dialedNumber = number.trim().replaceAll("[^0-9+]", "");
        callerName = name;
        callerImageUrl = imgurl;

        hdLibManager.getInstance().newOutgoingCall(dialedNumber, name);
    }

    /**
     * A call from the dialer fragment takes its number from DialerFragment and has no name or
     * image. Other calls use the fields set by setAddressGoToDialerAndCall.
     */
    public void startIncallActivity(LinphoneCall currentCall)
    {
        try
        {
            if(HDSupport.callfromDialerFragment) {
                Intent intent = new Intent(Home.this, CallingScreen.class);
                Log.e("1PhoneNumberofCalling", ""+DialerFragment.callingnumberfromDialerFragment);
                intent.putExtra("PhoneNumberofCalling", DialerFragment.callingnumberfromDialerFragment);
                intent.putExtra("VideoEnabled", false);
                intent.putExtra("openOnlyIncoming", false);
                intent.putExtra("incomingOrOut", 0);

                // The orientation sensor starts before CallingScreen opens, so rotation changes
                // are passed to the core during the call.
                startOrientationSensor();
                startActivityForResult(intent, CALL_ACTIVITY);
            }
            else {
                Intent intent = new Intent(Home.this, CallingScreen.class);
                intent.putExtra("VideoEnabled", false);
                intent.putExtra("NameofCalling", callerName);
                intent.putExtra("PhoneNumberofCalling", dialedNumber);
                intent.putExtra("imageurl", callerImageUrl);
                intent.putExtra("openOnlyIncoming", false);
                intent.putExtra("incomingOrOut", 0);
                startOrientationSensor();
                startActivityForResult(intent, CALL_ACTIVITY);
            }
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so two starts cannot create two listeners. The listener is made once and
     * enabled on every call; onDestroy disables it.
     */
    private synchronized void startOrientationSensor()
    {
        if (mOrientationHelper == null)
        {
            mOrientationHelper = new LocalOrientationEventListener(this);
        }
        mOrientationHelper.enable();
    }

    /**
     * The same view action is passed to FirebaseUserActions start in onStart and end in onStop.
     */
    public Action getIndexApiAction()
    {
        return Actions.newView("Home", "http://[ENTER-YOUR-URL-HERE]");
    }

    @Override
    public void onStop() {
        FirebaseUserActions.getInstance().end(getIndexApiAction());
        super.onStop();
    }

    /**
     * The order of addFragment sets the tab positions: 0 dialer, 1 contacts, 2 recent calls.
     * setupTabIcons and setTap both depend on these positions.
     */
    private void setupViewPager(ViewPager viewPager)
    {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new DialerFragment());
        adapter.addFragment(new ContactsFragment_new());
        adapter.addFragment(new RecentCallLog());
        viewPager.setAdapter(adapter);
    }

    /**
     * Pages come from a list in the order fragments were added. getItem returns the stored
     * instance, so all fragments must be added before the adapter is given to the ViewPager.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter
    {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        public ViewPagerAdapter(FragmentManager manager)
        {
            super(manager);
        }

        @Override
        public Fragment getItem(int position)
        {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount()
        {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment)
        {
            mFragmentList.add(fragment);
        }
    }

    /**
     * Does nothing when no view has focus, because there is then no window token to pass to the
     * input manager.
     */
    public void hideSoftKeyboard()
    {
        if (getCurrentFocus() != null)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Subscribes to the "Android" and "OYSTER" topics and to "Android-" plus the country code
     * without '+', for example "+91" gives "Android-91". It then sends the profile with the new
     * token. When offline it does nothing.
     */
    public void UpdateFCMToken(final String fcmToken) {

        InternetConnection internetConnection = new InternetConnection(Home.this);
        final boolean isConnected = internetConnection.isConnectingToInternet();
        try
        {
            if (isConnected)
            {
                FirebaseMessaging.getInstance().subscribeToTopic("Android");
                FirebaseMessaging.getInstance().subscribeToTopic("OYSTER");
                try{
                    String countryCode = "" + HDSupport.COUNTRY_CODE;
                    FirebaseMessaging.getInstance().subscribeToTopic("Android-"+countryCode.replace("+", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                // Request logging stays off: headers carry the bearer token and the body the password
                interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
                // As in onStart, the AES value is set before the header is read, and the header is
                // Base64 encoded without line breaks.
                new HeaderEncryption(preferences).setAESValue();
                final String base64key = Base64.encodeToString(preferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);

                OkHttpClient okClient = new OkHttpClient()
                        .newBuilder()
                        .addInterceptor(new Interceptor() {
                            @Override
                            public okhttp3.Response intercept(Chain chain) throws IOException {
                                Request original = chain.request();

                                Request.Builder requestBuilder = original.newBuilder()
                                        .header("Authorization", "Bearer " + preferences.getAccessToken())
                                        .header("API-KEY",""+base64key )
                                        .header("X-API-Key", "" + HDSupport.HEADER_X_API_KEY);

                                Request request = requestBuilder.build();
                                return chain.proceed(request);
                            }
                        })
                        .addInterceptor(interceptor)
                        .build();
                Retrofit.Builder builder = new Retrofit.Builder()
                        .baseUrl(HDSupport.https + preferences.getAPIDomain())
                        .client(okClient);

                Retrofit retrofit = builder.build();
                APIService profileloader = retrofit.create(APIService.class);
                // The profile call sends stage, user name, Build.SERIAL, country code, account
                // number, FCM token, platform "android" and the stored password.
                Call<ResponseBody> profileCall = profileloader.getProfile(preferences.getAPIStage(),preferences.getUserName(), Build.SERIAL, "" + HDSupport.COUNTRY_CODE ,preferences.getAccountNumber(), fcmToken,"android",preferences.getPassword());

                profileCall.enqueue(new Callback<ResponseBody>()
                {
                    @Override
                    public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response)
                    {
                        String responseString = "NULL";

                        // A 400 or 401 response is ignored here; unlike onStart, no token refresh
                        // is started.
                        if (response.code() != 400 && response.code() != 401){
                            try
                            {
                                // A null body raises a NullPointerException, which is caught.
                                // responseString then stays "NULL" and fails in the JSON parser.
                                responseString = new String(response.body().bytes());

                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                            catch (NullPointerException e)
                            {
                            }

                            if (!TextUtils.isEmpty(responseString))
                            {
                                try
                                {
                                    JSONObject jObj = new JSONObject(responseString);
                                    // status and error are only logged. The status check has no
                                    // body, so the response changes no state.
                                    String pendingStatus = jObj.getString("status");
                                    String pendingError = jObj.getString("error");

                                    if (pendingStatus.equalsIgnoreCase("true"))
                                    {
                                    }
                                    Log.e("Status","FCM == "+pendingStatus);
                                    Log.e("Status Mgs","FCM == "+pendingError);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<ResponseBody> call, @NonNull Throwable t)
                    {
                        // A transport failure shows the network-error popup.
                        new CustomDisplay(Home.this, getResources().getString(R.string.network_connection_error), getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action with a full-screen confirm dialog. OK calls Exit,
        // Cancel only closes the dialog, and a touch outside also closes it.
        final Dialog dialog = new Dialog(Home.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_common_alert);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(Home.this, R.color.colorStatus));
        }
        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(Home.this, R.drawable.dialog_bg));
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();



        TextView text_logout = (TextView) dialog.findViewById(R.id.textview_logout);
        // The shake animation plays on the logout text. If the layout has no such view, the
        // NullPointerException is swallowed.
        try {
            Animation animationShake = AnimationUtils.loadAnimation(Home.this, R.anim.delete_shake_view);
            text_logout.startAnimation(animationShake);
        } catch (NullPointerException e) {

        }

        LinearLayout btn_ok = (LinearLayout) dialog.findViewById(R.id.layout_ok);
        LinearLayout btn_cancel = (LinearLayout) dialog.findViewById(R.id.layout_cancel);
        TextView txt_mgs = (TextView) dialog.findViewById(R.id.text_message);
        txt_mgs.setText("Do you really want to exit?");

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Exit();
                dialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
    }

    /**
     * Joins the text before pos with the text after it, for example ("abcd", 1) gives "acd". pos
     * must be from 0 to length-1, or substring throws StringIndexOutOfBoundsException.
     */
    public static String removeCharAt(String s, int pos)
    {
        return s.substring( 0, pos ) + s.substring( pos + 1 );

    }

    public void onRegistrationStateChanged(LinphoneCore.RegistrationState state)
    {
        if ((LinphoneCore.RegistrationState.RegistrationOk == state) || (LinphoneCore.RegistrationState.RegistrationFailed == state)) {
        }
        else if (LinphoneCore.RegistrationState.RegistrationProgress == state) {
        }
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent)
    {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        // With the "Notification" extra, or without it, the screen opens for the first current
        // call when there is one. The two branches differ only in how they check the count.
        if (extras != null && extras.getBoolean("Notification", false))
        {
            if(hdLibManager.getLc().getCallsNb() > 0)
            {
                startIncallActivity(hdLibManager.getLc().getCalls()[0]);
            }

        }
        else
        {
            if(hdLibManager.getLc().getCalls().length > 0){
                LinphoneCall[] calls = hdLibManager.getLc().getCalls();
                if (calls.length > 0)
                {
                    startIncallActivity(calls[0]);
                }
            }
        }
    }

    /**
     * When the scroll position is 1 or 2, any search text in the contacts tab is cleared and the
     * adapter filter is reset to show all contacts. This uses static references that the contacts
     * fragment must already have set.
     */
    private void setTap(int pageNo)
    {
        switch (pageNo)
        {
            case 0:
                break;
            case 1:
                if (HDSupport.edt_searchContact.length() != 0) {
                    HDSupport.edt_searchContact.setText("");
                    ContactsFragment_new.contactsAdapter.filter("");
                }
                break;
            case 2:
                if (HDSupport.edt_searchContact.length() != 0) {
                    HDSupport.edt_searchContact.setText("");
                    ContactsFragment_new.contactsAdapter.filter("");
                }
                break;
        }
    }

    /**
     * The frame animation starts inside post, which runs it after the view is attached. Any
     * exception, such as a background that is not an AnimationDrawable, is swallowed.
     */
    public void setAnimation(ImageView imgView)
    {
        try
        {
            imgView.setBackgroundResource(R.drawable.image_close);
            frameAnimation = (AnimationDrawable) imgView.getBackground();
            imgView.post(new Runnable()
            {
                public void run()
                {
                    frameAnimation.start();
                }
            });
        }
        catch (Exception e)
        {

        }
    }
    private class LocalOrientationEventListener extends OrientationEventListener
    {
        LocalOrientationEventListener(Context context)
        {
            super(context);
        }
        @Override
        public void onOrientationChanged(int orientation)
        {
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
            {
                return;
            }
            // Sorts the sensor angle into four buckets: 45 to 134 gives 90, 135 to 224 gives 180,
            // 225 to 315 gives 270, and anything else gives 0.
            int degrees = 270;
            if (orientation >= 45 && orientation <= 315)
            {
                if (orientation < 135)
                    degrees = 90;
                else if (orientation < 225)
                    degrees = 180;
            } else
                degrees = 0;

            // Only a bucket change reaches the core. Example: an angle of 100 stores 90, then
            // sends (360 - 90) % 360 = 270 as the device rotation.
            if (mAlwaysChangingPhoneAngle != degrees) {
                mAlwaysChangingPhoneAngle = degrees;
                degrees = (360 - degrees) % 360; // inverse
                LinphoneCore lc = hdLibManager.getLcIfManagerNotDestroyedOrNull();
                if (lc != null)
                {
                    lc.setDeviceRotation(degrees);
                    LinphoneCall currentCall = lc.getCurrentCall();
                    // A running call is updated only when its camera and video are on, so the
                    // video picks up the new rotation. Audio-only calls are left as they are.
                    if (currentCall != null && currentCall.cameraEnabled() && currentCall.getCurrentParamsCopy().getVideoEnabled())
                    {
                        lc.updateCall(currentCall, null);
                    }
                }
            }
        }
    }

    /**
     * Sets tab icons 0, 1 and 2. These tabs exist only after setupWithViewPager has run with the
     * three-page adapter.
     */
    private void setupTabIcons(){
        tabLayout.getTabAt(0).setIcon(R.drawable.selector_tab_home);
        tabLayout.getTabAt(1).setIcon(R.drawable.selector_tab_contacts);
        tabLayout.getTabAt(2).setIcon(R.drawable.selector_tab_settings);


    }

    /**
     * The rate request goes to HDSupport.https plus the saved API domain and fills the minutes
     * text and flag. When offline, an error popup is shown.
     */
    public void checkRate(String code,int countryImg ,boolean showRate) {
        InternetConnection internetConnection = new InternetConnection(this);
        if (internetConnection.isConnectingToInternet()) {
            String rateLink = HDSupport.https + preferences.getAPIDomain();

            new CheckRatesMethod(Home.this, rateLink, code, preferences.getAccountNumber(),preferences).CheckHome(minuteText, flagImage, countryImg,showRate);

        } else {
            CustomDisplay customDisplay=new CustomDisplay(Home.this, getResources().getString(R.string.network_connection_error), getResources().getString(R.string.network_connection_error_mgs));
            customDisplay.ErrorPopUp();
        }
    }

    /**
     * Turns a dialing code into a flag: 880 gives Bangladesh, 92 gives Pakistan, 91 gives India.
     * Any other code, for example 44, falls back to the India flag.
     */
    private int getImage(int code) {
        int imgID = R.drawable.flag_india;
        switch (code) {
            case 880:
                imgID = R.drawable.flag_bangladesh;
                break;
            case 91:
                imgID = R.drawable.flag_india;
                break;
            case 92:
                imgID = R.drawable.flag_pakistan;
        }
        return imgID;
    }

    /**
     * Gets the balance as plain text by GET from the saved balance link plus the user name. flag
     * records whether a body string was read, and onPostExecute uses it to choose between showing
     * and blanking the value.
     */
    public class GetBalance extends AsyncTask {

        boolean flag = false;
        @Override
        protected Object doInBackground(Object[] objects)
        {
            try
            {
                // Connect, write and read each time out after 10000 ms. An IOException lands in
                // the outer catch and the task returns null.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(10000, TimeUnit.MILLISECONDS)
                        .writeTimeout(10000, TimeUnit.MILLISECONDS)
                        .readTimeout(10000, TimeUnit.MILLISECONDS)
                        .build();

                Request request = new Request.Builder()
                        .url(preferences.getBalanceLink() + preferences.getUserName())
                        .build();

                okhttp3.Response response = client.newCall(request).execute();
                if(response.isSuccessful()) {
                    try
                    {
                        // flag is set before the body is read. If string() throws, flag goes back
                        // to false and the task returns null.
                        flag=true;
                        return response.body().string();

                    } catch(Exception e) {
                        e.printStackTrace();
                        flag=false;
                    }

                } else
                {
                    response.close();
                    flag=false;
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Object o) {

            String result = (String) o;
            try {
                if (result != null) {
                    result = result.trim();
                    if (result.length() > 0) {
                        try {
                            if (flag) {

                                // Text containing "???" or "Invalid Account" shows and stores
                                // 0.00.
                                if (result.contains("???")) {
                                    HDSupport.balance_txt.setText("0.00");
                                    preferences.setBalance("0.00");
                                } else if (result.contains("Invalid Account")) {
                                    HDSupport.balance_txt.setText("0.00");
                                    preferences.setBalance("0.00");
                                } else if (result.contains(" ")) {
                                    // With a space, only the first token is parsed, so "5.50 USD"
                                    // gives 5.5. Text without a space is parsed whole, so
                                    // "3.14159" gives 3.14. "#.##" keeps at most two decimals and
                                    // drops trailing zeros.
                                    double roundBalance = Double.parseDouble(result.split("\\s+")[0]);
                                    DecimalFormat decimalFormat = new DecimalFormat("#.##");
                                    String sendString = decimalFormat.format(roundBalance);
                                    HDSupport.balance_txt.setText(sendString);
                                    preferences.setBalance(sendString);
                                }else{
                                    double roundBalance = Double.parseDouble(result);
                                    DecimalFormat decimalFormat = new DecimalFormat("#.##");
                                    String sendString = decimalFormat.format(roundBalance);
                                    HDSupport.balance_txt.setText(sendString);
                                    preferences.setBalance(sendString);
                                }
                            } else {
                                HDSupport.balance_txt.setText("");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If the number cannot be parsed, the label is blanked and the stored
                            // balance stays as it was.
                            HDSupport.balance_txt.setText("");
                        }
                    }
                }
            } catch (Exception e) {
                HDSupport.balance_txt.setText("");
            }
        }
    }
}
