/*
 * Fetches a user's SIP and tunnel settings from a REST endpoint, saves them and loads them into
 * the Linphone engine. getServiceCredentials builds an OkHttp/Retrofit client that adds auth
 * headers, sends one request, and in its asynchronous callback decrypts a nested JSON reply. It
 * stores each setting in CustomPreferences, applies the tunnel settings to hdLibPreferences, and
 * then either creates the first engine account or updates account 0. setDefaults and
 * saveCreatedAccount read state that the callback fills, so they run only after a successful
 * reply.
 */
package com.talvovio.row.calls.Service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.loopj.android.http.Base64;
import com.talvovio.row.calls.data.networks.APIService;
import com.talvovio.row.calls.data.sqlite.CallLogDatabaseHelper;
import com.talvovio.row.calls.tinkerLibs.hdLibManager;
import com.talvovio.row.calls.tinkerLibs.hdLibPreferences;
import com.talvovio.row.calls.tinkerSupport.ConnectionManager;
import com.talvovio.row.calls.tinkerSupport.CustomPreferences;
import com.talvovio.row.calls.tinkerSupport.HDSupport;
import com.talvovio.row.calls.utils.InternetConnection;
import com.talvovio.row.calls.ui.home.Home;
import com.talvovio.row.calls.ui.sms.SmsSend;
import com.talvovio.row.calls.ui.verifysms.VerifyPhoneNumber;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.PayloadType;
import org.linphone.mediastream.Version;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 * Holds per-request state: the response fields below are written by the callback in
 * getServiceCredentials and then read by setDefaults and the account steps. The state is not reset
 * between calls.
 */
public class ServiceApiCredentials {
    /**
     * Defaults to the shared hdLibPreferences instance; only the two-argument constructor replaces
     * it.
     */
    private hdLibPreferences libPreferences = hdLibPreferences.instance();
    private LinphoneAddress address;
    /**
     * Assigned only at the start of getServiceCredentials, so setDefaults depends on that method
     * having run first.
     */
    CustomPreferences preferences;
    private Context mContext;
    @NonNull
    private String strDomainUpdate = "";
    /**
     * The fields from here to strStunServer hold values parsed from the decrypted reply before
     * they are copied into preferences.
     */
    private String strApiDomainTemp = "";
    @Nullable
    private String strDomainTemp = null;
    @Nullable
    private String strProxyTemp = null;
    @Nullable
    private String strTransportTemp = null;
    @Nullable
    private String strTunnelPortTemp = null;
    @Nullable
    private String strTunnelhostTemp = null;
    @Nullable
    private String strTunnelModeTemp = null;
    @Nullable
    private String strProxyMediaEncryption = null;
    @Nullable
    private String strTunnelDualMode = null;
    @Nullable
    private String strTunnelSecHost = null;
    @Nullable
    private String strStunServer = null;
    @NonNull
    String tunnelSip = null;
    @NonNull
    private String strServiceCode = null;
    @NonNull
    private String strTunnelSIP = "false";

    public ServiceApiCredentials(Context context) {
        mContext = context;
    }

    /**
     * Lets the caller supply the hdLibPreferences to write engine settings into, instead of the
     * shared instance.
     */
    public ServiceApiCredentials(Context context, hdLibPreferences libPreferences ) {
        mContext = context;
        this.libPreferences = libPreferences;
    }

    /**
     * Stores app_no in strServiceCode; libPreferences keeps its shared-instance default.
     */
    public ServiceApiCredentials(Context context, String app_no) {
        this.mContext = context;
        this.strServiceCode = app_no;
    }

    /**
     * Sends the request asynchronously and returns at once. All results appear later as preference
     * writes, engine changes, activity switches or toasts.
     */
    public void getServiceCredentials() {
        InternetConnection connection = new InternetConnection(mContext);
        preferences = new CustomPreferences(mContext);
        // When offline, nothing is sent and no callback or message follows.
        if (connection.isConnectingToInternet()) {
            try {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(HttpLoggingInterceptor.Level.BODY);
                // setAESValue is called before getEncryptionHeader is read. The header is
                // Base64-encoded with NO_WRAP so that no line break ends up inside the HTTP header
                // value.
                HeaderEncryption encryption = new HeaderEncryption(preferences);
                encryption.setAESValue();
                final String apiKey = Base64.encodeToString(preferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);

                // The interceptor runs on every request made through this client, so each request
                // carries the same three headers.
                OkHttpClient httpClient = new OkHttpClient().newBuilder().addInterceptor(
                        new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Request request = chain.request();
                                // The access token is read from preferences when each request is
                                // sent, not when the client is built. header() replaces any
                                // existing value with the same name.
                                Request newRequest = request.newBuilder()
                                        .header("Authorization", "Bearer " + preferences.getAccessToken())
                                        .header("API-KEY", "" + apiKey)
                                        .header("X-API-Key", "" + HDSupport.HEADER_X_API_KEY)
                                        .build();
                                return chain.proceed(newRequest);
                            }
                        }
                ).build();

                // The base URL is HDSupport.https joined to the stored API domain. If the result
                // is not a valid URL, the builder throws and the outer catch swallows it.
                Retrofit client = new Retrofit.Builder()
                        .baseUrl(HDSupport.https + preferences.getAPIDomain())
                        .client(httpClient)
                        .build();
                ConnectionManager connectionManager = new ConnectionManager(mContext);
                connectionManager.ConnectionManagerMethod();
                APIService service = client.create(APIService.class);
                // Arguments go in the order the APIService method declares: stage, user name, the
                // fixed "2266", the network value from HDSupport, and the country code.
                Call<okhttp3.ResponseBody> call = service.serviceCodeApi(
                        preferences.getAPIStage(),
                        preferences.getUserName(),
                        "2266",
                        HDSupport.networkConnection,
                        preferences.getCountryCode());
                // On Android, Retrofit delivers this callback on the main thread, which the Toast
                // and startActivity calls below rely on.
                call.enqueue(new Callback<okhttp3.ResponseBody>() {
                    @Override
                    public void onResponse(Call<okhttp3.ResponseBody> call, @NonNull final retrofit2.Response<okhttp3.ResponseBody> response) {
                        // For 400 and 401 the token is refreshed, but this request is not retried
                        // here. Any other code goes on to body parsing.
                        int code = response.code();
                        if (code == 400 || code == 401) {
                            // token rejected: refresh it
                            new RefreshToken(preferences, mContext).RefreshToken();
                        } else {
                            String responseBody;
                            try {
                                // If the body is missing or unreadable, the exception is caught.
                                // Retrofit leaves body() null for non-2xx codes, so those land in
                                // the catch too.
                                responseBody = new String(response.body().bytes());
                            } catch (Exception e) {
                                e.printStackTrace();
                                // "NULL" is not empty, so it passes the check below. Parsing it as
                                // a JSONObject then throws JSONException, which the outer handler
                                // prints.
                                responseBody = "NULL";
                            }
                            try {
                                if (!TextUtils.isEmpty(responseBody)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseBody);
                                        // The reply is a double envelope: an outer status plus an
                                        // encrypted "data" string. That string decrypts to JSON
                                        // with its own status and the settings.
                                        String status = jsonObject.getString("status");
                                        if (status.equalsIgnoreCase("true")) {
                                            String encryptedResponse = jsonObject.getString("data");
                                            // A failed decryption or a non-JSON result surfaces as
                                            // a JSONException from the next parse and is only
                                            // printed.
                                            String decryptedResponse = EncryptionAES.decryptString(encryptedResponse);
                                            try {
                                                JSONObject encryptedJsonObject = new JSONObject(decryptedResponse);
                                                String status2 = encryptedJsonObject.getString("status");
                                                if (status2.equalsIgnoreCase("true")) {

                                                    // getString throws JSONException when a key is
                                                    // missing, so all nine required keys must be
                                                    // present. Nothing is saved if any one is absent,
                                                    // because the preference writes come after all the
                                                    // reads.
                                                    strDomainTemp = encryptedJsonObject.getString("domain");
                                                    strProxyTemp = encryptedJsonObject.getString("proxy");
                                                    strTransportTemp = encryptedJsonObject.getString("transport");
                                                    strApiDomainTemp = encryptedJsonObject.getString("api_domain");
                                                    strTunnelPortTemp = encryptedJsonObject.getString("tunnelPort");
                                                    strTunnelhostTemp = encryptedJsonObject.getString("tunnelhost");
                                                    strProxyMediaEncryption = encryptedJsonObject.getString("mediaEncryption");
                                                    tunnelSip = encryptedJsonObject.getString("tunnelSip");
                                                    strTunnelModeTemp = encryptedJsonObject.getString("tunnelMode");
                                                    // stunServer is optional. When it is absent,
                                                    // strStunServer keeps whatever value an earlier call
                                                    // on this object left there.
                                                    if (encryptedJsonObject.has("stunServer")) {
                                                        strStunServer = encryptedJsonObject.getString("stunServer");
                                                    }


                                                    // Maps the server's labels to the engine's words,
                                                    // case-insensitively: "ENABLED" becomes "enable" and
                                                    // "disabled" becomes "disable". Any other value is
                                                    // kept as is, and then neither tunnel branch below
                                                    // runs.
                                                    if (strTunnelModeTemp.equalsIgnoreCase("Enabled")) {
                                                        strTunnelModeTemp = "enable";
                                                    } else if (strTunnelModeTemp.equalsIgnoreCase("Disabled")) {
                                                        strTunnelModeTemp = "disable";
                                                    }

                                                    // An empty tunnelSip is stored as "false" so
                                                    // preferences never hold an empty flag.
                                                    if (tunnelSip.equalsIgnoreCase("")) {
                                                        tunnelSip = "false";
                                                    }

                                                    // Settings are saved before the tunnel and account
                                                    // steps because those steps read them back through
                                                    // the preferences getters.
                                                    preferences.setDomain(strDomainTemp);
                                                    preferences.setProxy(strProxyTemp);
                                                    preferences.setTransport(strTransportTemp);
                                                    preferences.setTunnelPort(strTunnelPortTemp);
                                                    preferences.setTunnelHost(strTunnelhostTemp);
                                                    preferences.setTunnelSip(tunnelSip);
                                                    preferences.setAPIDomain(strApiDomainTemp);
                                                    preferences.setTunnelMode(strTunnelModeTemp);
                                                    preferences.setMediaEncryption(strProxyMediaEncryption);

                                                    // A blank or absent STUN value leaves the previously
                                                    // stored server unchanged.
                                                    if (strStunServer != null && strStunServer.trim().length() > 0) {
                                                        preferences.setStunServer(strStunServer);
                                                    }

                                                    // The tunnel config is fetched first. Host, port and
                                                    // mode are then taken from the values just saved,
                                                    // with the mode applied last.
                                                    if (strTunnelModeTemp.equalsIgnoreCase("enable")) {
                                                        libPreferences.getTunnelConfig();
                                                        libPreferences.setTunnelHost(preferences.getTunnelHost());
                                                        // The tunnel port must be a decimal integer when
                                                        // tunnel mode is "enable". A value like "443"
                                                        // parses; "" or "auto" keeps the engine's port.
                                                        try {
                                                            libPreferences.setTunnelPort(Integer.parseInt(preferences.getTunnelPort()));
                                                        } catch (NumberFormatException e) {
                                                            e.printStackTrace();
                                                        }
                                                        libPreferences.setTunnelMode(preferences.getTunnelMode());
                                                    }else if (strTunnelModeTemp.equalsIgnoreCase("disable")) {
                                                        // When disabling, only the mode is pushed; the
                                                        // engine's tunnel host and port stay as they were.
                                                        libPreferences.getTunnelConfig();
                                                        libPreferences.setTunnelMode(preferences.getTunnelMode());
                                                    }

                                                    if (strDomainTemp != null) {
                                                        // The engine's account count picks the path: zero
                                                        // means first-time setup with defaults and a new
                                                        // account, otherwise account 0 is updated in place.
                                                        final int accountNo = libPreferences.getAccountCount();


                                                        // When a logout user name is recorded and differs
                                                        // from the current user name (trimmed, case
                                                        // ignored), every stored message is deleted. Any
                                                        // failure during the deletion is swallowed and setup
                                                        // continues.
                                                        if (preferences.getLogoutUsername() != null) {
                                                            if (!preferences.getUserName().trim().equalsIgnoreCase(preferences.getLogoutUsername())) {
                                                                try {
                                                                    CallLogDatabaseHelper myhelper = new CallLogDatabaseHelper(mContext);
                                                                    if (myhelper.getMessageCount() > 0) {
                                                                        myhelper.deleteAllMessage();
                                                                    }
                                                                    myhelper.close();
                                                                } catch (NullPointerException e) {

                                                                } catch (Exception e) {

                                                                }
                                                            }
                                                        }

                                                        // If the linphone account is created first time
                                                        if (accountNo == 0) {
                                                            try {
                                                                // Defaults go into the engine before the account is
                                                                // created. An NPE here, for example from a null
                                                                // core, is printed, and account creation still goes
                                                                // ahead.
                                                                setDefaults();
                                                            } catch (NullPointerException e) {
                                                                e.printStackTrace();
                                                            }
                                                            try {
                                                                // saveCreatedAccount adds nothing when the proxy is
                                                                // empty, yet Home is still opened below.
                                                                saveCreatedAccount(preferences.getUserName(), preferences.getPassword(), strDomainTemp, strProxyTemp, strTransportTemp);
                                                                Intent home = new Intent(mContext, Home.class);
                                                                mContext.startActivity(home);
                                                                // mContext must be an SmsSend activity when the
                                                                // verify type is "auto" and a VerifyPhoneNumber
                                                                // activity when it is "otp". Any other type leaves
                                                                // the current activity open behind Home.
                                                                if (preferences.getMobileVerifyType().equalsIgnoreCase("auto")) {
                                                                    ((SmsSend) mContext).finish();
                                                                } else if (preferences.getMobileVerifyType().equalsIgnoreCase("otp")) {
                                                                    ((VerifyPhoneNumber) mContext).finish();
                                                                }
                                                            } catch (IOException e) {
                                                                e.printStackTrace();
                                                            }
                                                        } else {

                                                            try {
                                                                // Only the account at index 0 receives the new
                                                                // proxy, domain and transport. Other accounts are
                                                                // left untouched.
                                                                libPreferences.setAccountProxy(0, preferences.getProxy());
                                                                libPreferences.setAccountDomain(0, preferences.getDomain());
                                                                libPreferences.setAccountTransport(0, preferences.getTransport());


                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }

                                                            // When strDomainUpdate is "*999#", a restart notice
                                                            // is shown instead of navigating to Home.
                                                            if (strDomainUpdate.equalsIgnoreCase("*999#")) {
                                                                Toast.makeText(mContext, "New Voxly settings received " +
                                                                        "Please exit Voxly and re-open to get the new settings activated." +
                                                                        "Exit", Toast.LENGTH_SHORT).show();
                                                            } else {
                                                                // Same navigation as the first-time path: open Home,
                                                                // then finish the verification activity that matches
                                                                // the verify type.
                                                                Intent home = new Intent(mContext, Home.class);
                                                                mContext.startActivity(home);
                                                                if (preferences.getMobileVerifyType().equalsIgnoreCase("auto")) {
                                                                    ((SmsSend) mContext).finish();
                                                                } else if (preferences.getMobileVerifyType().equalsIgnoreCase("otp")) {
                                                                    ((VerifyPhoneNumber) mContext).finish();
                                                                }
                                                            }
                                                        }
                                                    }

                                                } else if (encryptedJsonObject.getString("status").equalsIgnoreCase("false")) {
                                                    // An inner status of "false" shows the server's
                                                    // "error" text as a toast.
                                                    try {
                                                        Toast.makeText(mContext, "" + encryptedJsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                                                    } catch (NullPointerException e) {
                                                        Toast.makeText(mContext, "Oops! something went wrong. We couldn't connect to Voxly network." +
                                                                " Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
                                                    }

                                                } else {
                                                    // Any inner status other than "true" or "false" gets
                                                    // a generic connection message.
                                                    Toast.makeText(mContext, "Oops! something went wrong. We couldn't connect to Voxly network." +
                                                            " Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (JSONException e1) {
                                                e1.printStackTrace();

                                            }

                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }

                            } catch (IOException e2) {
                                e2.printStackTrace();
                            }
                        }
                    }

                    // Transport-level failures end here with no message to the user and no retry.
                    @Override
                    public void onFailure(Call<okhttp3.ResponseBody> call, @NonNull Throwable t) {

                    }
                });
            } catch (Exception e) {
                // Exceptions thrown while building the client or queuing the call are only
                // printed; the callback never runs in that case.
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets first-account engine defaults: codecs, echo cancellation, DTMF mode, network options
     * and media encryption. preferences and strProxyMediaEncryption must already be set, so this
     * runs only after a successful reply.
     */
    public void setDefaults() {
        libPreferences.setAutoStart(false);
        // Returns null once the manager is destroyed. The next line then throws
        // NullPointerException, which the caller catches and prints.
        LinphoneCore lc = hdLibManager.getLcIfManagerNotDestroyedOrNull();
        // G.729 is enabled, while Speex at 8000 and 16000 Hz, PCMU and PCMA are disabled. Each
        // change has its own try so that one failure does not stop the rest.
        PayloadType g729 = lc.findPayloadType("g729");
        try {
            lc.enablePayloadType(g729, true);
        } catch (LinphoneCoreException e) {
            e.printStackTrace();
        }

        PayloadType speexnb = lc.findPayloadType("speex", 8000);
        try {
            lc.enablePayloadType(speexnb, false);
        } catch (LinphoneCoreException e1) {
            e1.printStackTrace();
        }
        PayloadType speexwb = lc.findPayloadType("speex", 16000);
        try {
            lc.enablePayloadType(speexwb, false);
        } catch (LinphoneCoreException e1) {
            e1.printStackTrace();
        }
        PayloadType ulaw = lc.findPayloadType("pcmu");
        try {
            lc.enablePayloadType(ulaw, false);
        } catch (LinphoneCoreException e1) {
            e1.printStackTrace();
        }
        PayloadType alaw = lc.findPayloadType("pcma");
        try {
            lc.enablePayloadType(alaw, false);
        } catch (LinphoneCoreException e) {
            e.printStackTrace();
        }
        // Sends the manager's user-agent string with an empty version part.
        lc.setUserAgent(hdLibManager.getInstance().getUserAgent(), "");
        // Echo cancellation is turned on when the SDK is below 16 or the CPU is not fast, and off
        // otherwise. For example, API 15 on any CPU gets it on.
        if (Version.sdkStrictlyBelow(16) || !Version.hasFastCpu()) {
            libPreferences.setEchoCancellation(true);
        } else {
            libPreferences.setEchoCancellation(false);
        }
        // The fmtp "annexb=no" tells peers that G.729 Annex B (silence suppression) is not used.
        g729.setRecvFmtp("annexb=no");
        // DTMF tones are sent as RFC 2833 telephone-event packets rather than in-band audio.
        libPreferences.sendDtmfsAsRfc2833(true);
        libPreferences.useRfc2833Dtmfs();
        // A STUN server is set only when preferences hold one. Otherwise the engine keeps its
        // current setting.
        if (preferences.getStunServer() != null) {
            libPreferences.setStunServer(preferences.getStunServer());
        }
        libPreferences.useIpv6(false);
        libPreferences.setUpnpEnabled(false);
        libPreferences.setWifiOnlyEnabled(false);
        // No firewall traversal policy is used, a random local port is chosen, and the engine may
        // keep running in the background.
        lc.setFirewallPolicy(LinphoneCore.FirewallPolicy.NoFirewall);
        libPreferences.useRandomPort(true);
        libPreferences.setBackgroundModeEnabled(true);
        // Matches case-insensitively, so "srtp" selects SRTP. Any value other than SRTP, ZRTP or
        // DTLS, including "", leaves media unencrypted.
        if (strProxyMediaEncryption.equalsIgnoreCase("SRTP")) {
            LinphoneCore.MediaEncryption mediaEncryption = LinphoneCore.MediaEncryption.SRTP;
            libPreferences.setMediaEncryption(mediaEncryption);

        }else if (strProxyMediaEncryption.equalsIgnoreCase("ZRTP")) {
            LinphoneCore.MediaEncryption mediaEncryption = LinphoneCore.MediaEncryption.ZRTP;
            libPreferences.setMediaEncryption(mediaEncryption);

        }else if (strProxyMediaEncryption.equalsIgnoreCase("DTLS")) {
            LinphoneCore.MediaEncryption mediaEncryption = LinphoneCore.MediaEncryption.DTLS;
            libPreferences.setMediaEncryption(mediaEncryption);

        }else {
            LinphoneCore.MediaEncryption mediaEncryption = LinphoneCore.MediaEncryption.None;
            libPreferences.setMediaEncryption(mediaEncryption);

        }
    }


    /**
     * Builds and saves an engine account from the given credentials. IOException is declared, but
     * the save errors handled here are caught and printed.
     */
    public void saveCreatedAccount(String username, String password, String domain, String proxy, String transport) throws IOException {
        final String temp = "sip:" + HDSupport.HEAD_PASS + username + "@" + domain;
        try {
            address = LinphoneCoreFactory.instance().createLinphoneAddress(temp);
        } catch (LinphoneCoreException e) {
            e.printStackTrace();
        }
        // The transport defaults to UDP. "udp", "tcp" and "tls" are matched case-insensitively, so
        // an unknown value such as "sctp" stays UDP.
        LinphoneAddress.TransportType transportType = LinphoneAddress.TransportType.LinphoneTransportUdp;

        if (transport.equalsIgnoreCase("udp")) {
            transportType = LinphoneAddress.TransportType.LinphoneTransportUdp;
        } else if (transport.equalsIgnoreCase("tcp")) {
            transportType = LinphoneAddress.TransportType.LinphoneTransportTcp;
        } else if (transport.equalsIgnoreCase("tls")) {
            transportType = LinphoneAddress.TransportType.LinphoneTransportTls;
        }

        hdLibManager.getInstance();
        // The builder is created from the manager's core after getInstance is called. The username
        // carries the HDSupport.HEAD_PASS prefix, matching the address above.
        hdLibPreferences.AccountBuilder builder = new hdLibPreferences.AccountBuilder(hdLibManager.getLc())
                .setUsername(HDSupport.HEAD_PASS + username)
                .setPassword(password)
                .setDomain(domain);


        // An account is saved only when a proxy is given. With an empty or null proxy, this method
        // adds nothing.
        if (!TextUtils.isEmpty(proxy)) {
            // The account uses the proxy as outbound proxy and registers with it. AVPF is turned
            // off, with an RTCP report interval of 5.
            builder.setProxy(proxy)
                    .setOutboundProxyEnabled(true)
                    .setEnableRegister(true)
                    .setAvpfEnabled(false)
                    .setAvpfRRInterval(5)
                    .setTransport(transportType);

            try {
                // Save failures, whether a LinphoneCoreException or an NPE, are printed and the
                // method returns normally.
                builder.saveNewAccount();

            } catch (LinphoneCoreException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
