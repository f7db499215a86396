/*
 * Settings facade that writes SIP options straight into the config of the running Linphone core
 * and edits that core's accounts by index. Simple options go through setString, which silently
 * does nothing when no core exists. Account edits index into the core's proxy config list and save
 * with saveAccounts, so they need a running core and a valid index. AccountBuilder gathers the
 * fields of a new account and adds both its proxy config and its credentials to a given core.
 */
package com.talvovio.row.calls.tinkerLibs;

import java.io.IOException;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.LpConfig;

/**
 * The SIP settings and accounts, all kept on the core of the running SIP service, so that what is
 * saved is what is read back. Without a core, nothing is stored and there are no accounts.
 */
public class hdLibPreferences {
    /**
     * Section names of the core's config; each setter picks the section its key belongs to.
     */
    private static final String APP = "app";
    private static final String NET = "net";
    private static final String SOUND = "sound";
    private static final String TUNNEL = "tunnel";
    private static hdLibPreferences instance;

    public static synchronized hdLibPreferences instance() {
        if (instance == null) {
            instance = new hdLibPreferences();
        }
        return instance;
    }

    /**
     * Looked up on every call rather than cached, so settings follow the current core across
     * service restarts and see null while it is stopped.
     */
    private LinphoneCore getLc() {
        return hdLibManager.getLcIfManagerNotDestroyedOrNull();
    }

    private LpConfig getConfig() {
        LinphoneCore lc = getLc();
        return lc == null ? null : lc.getConfig();
    }

    private void setString(String section, String key, String value) {
        LpConfig config = getConfig();
        if (config != null) {
            config.setString(section, key, value);
        }
    }

    private void setBool(String section, String key, boolean value) {
        // Stored as text through String.valueOf, e.g. true becomes 'true'.
        setString(section, key, String.valueOf(value));
    }

    public int getAccountCount() {
        LinphoneCore lc = getLc();
        // Returns zero when there is no core, so loops over the accounts run no times.
        return lc == null ? 0 : lc.getProxyConfigList().length;
    }

    public void deleteAccount(int n) {
        // This and the other account edits require a running SIP core and n below
        // getAccountCount(); there is no null or range check.
        getLc().removeAccount(n);
    }

    public void setAccountProxy(int n, String proxy) {
        getLc().getProxyConfigList()[n].setProxy(proxy);
        getLc().saveAccounts();
    }

    public void setAccountDomain(int n, String domain) {
        LinphoneCore lc = getLc();
        LinphoneProxyConfig proxy = lc.getProxyConfigList()[n];
        String identity = proxy.getIdentity();
        // Keeps the identity up to and including '@' and swaps in the new domain: 'sip:user@old'
        // with 'new' becomes 'sip:user@new'. With no '@', indexOf gives -1, and the whole identity
        // is replaced by the domain.
        proxy.setIdentity(identity.substring(0, identity.indexOf('@') + 1) + domain);
        // Credentials are matched to accounts by position and are updated only when an entry
        // exists at that position.
        if (n < lc.getAuthInfosList().length) {
            lc.getAuthInfosList()[n].setDomain(domain);
        }
        lc.saveAccounts();
    }

    public void setAccountTransport(int n, String transport) {
        // Any other value, including null, selects UDP; the comparison ignores case.
        LinphoneAddress.TransportType type = LinphoneAddress.TransportType.LinphoneTransportUdp;
        if ("tcp".equalsIgnoreCase(transport)) {
            type = LinphoneAddress.TransportType.LinphoneTransportTcp;
        } else if ("tls".equalsIgnoreCase(transport)) {
            type = LinphoneAddress.TransportType.LinphoneTransportTls;
        }
        getLc().getProxyConfigList()[n].setTransport(type);
        getLc().saveAccounts();
    }

    // The tunnel settings live in the core's config, which can't be read without a core.
    public LpConfig getTunnelConfig() throws IOException {
        LpConfig config = getConfig();
        if (config == null) {
            // Unlike the setters, which drop values silently, this read reports a missing core to
            // the caller as a checked exception.
            throw new IOException("The SIP core is not running");
        }
        return config;
    }

    public void setTunnelHost(String host) {
        setString(TUNNEL, "host", host);
    }

    public void setTunnelPort(int port) {
        setString(TUNNEL, "port", String.valueOf(port));
    }

    public void setTunnelMode(String mode) {
        setString(TUNNEL, "mode", mode);
    }

    public void setStunServer(String stun) {
        setString(NET, "stun_server", stun);
    }

    public void setMediaEncryption(LinphoneCore.MediaEncryption encryption) {
        setString(NET, "media_encryption", encryption.name());
    }

    public void setEchoCancellation(boolean enable) {
        setBool(SOUND, "echo_cancellation", enable);
    }

    public void sendDtmfsAsRfc2833(boolean enable) {
        setBool(SOUND, "dtmf_rfc2833", enable);
    }

    public void useRfc2833Dtmfs() {
        // Turns RFC 2833 DTMF on and SIP INFO DTMF off in the same section, so this call leaves
        // only one mode enabled.
        sendDtmfsAsRfc2833(true);
        setBool(SOUND, "dtmf_sip_info", false);
    }

    public void useIpv6(boolean enable) {
        setBool(NET, "ipv6", enable);
    }

    public void setUpnpEnabled(boolean enable) {
        setBool(NET, "upnp", enable);
    }

    public void setWifiOnlyEnabled(boolean enable) {
        setBool(NET, "wifi_only", enable);
    }

    public void useRandomPort(boolean enable) {
        setBool(NET, "random_port", enable);
    }

    public void setBackgroundModeEnabled(boolean enable) {
        setBool(APP, "background_mode", enable);
    }

    public void setAutoStart(boolean enable) {
        setBool(APP, "auto_start", enable);
    }

    public boolean getServiceNotificationVisibility() {
        LpConfig config = getConfig();
        // False when there is no core or the key is unset.
        return config != null && config.getBool(APP, "show_service_notification", false);
    }

    /**
     * Builds one SIP account (its registration settings and credentials) and adds it to the core.
     */
    public static class AccountBuilder {
        private final LinphoneCore lc;
        private String username;
        private String password;
        private String domain;
        private String proxy;
        private boolean outboundProxy;
        private boolean enableRegister;
        private boolean avpf;
        private int avpfRRInterval;
        private LinphoneAddress.TransportType transport = LinphoneAddress.TransportType.LinphoneTransportUdp;

        /**
         * The caller supplies the core; the builder does not look one up, so it works on whichever
         * core it was given.
         */
        public AccountBuilder(LinphoneCore lc) {
            this.lc = lc;
        }

        /**
         * Each setter returns this, so calls can be chained before saveNewAccount.
         */
        public AccountBuilder setUsername(String username) {
            this.username = username;
            return this;
        }

        public AccountBuilder setPassword(String password) {
            this.password = password;
            return this;
        }

        public AccountBuilder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public AccountBuilder setProxy(String proxy) {
            this.proxy = proxy;
            return this;
        }

        public AccountBuilder setOutboundProxyEnabled(boolean enable) {
            outboundProxy = enable;
            return this;
        }

        public AccountBuilder setEnableRegister(boolean enable) {
            enableRegister = enable;
            return this;
        }

        public AccountBuilder setAvpfEnabled(boolean enable) {
            avpf = enable;
            return this;
        }

        public AccountBuilder setAvpfRRInterval(int interval) {
            avpfRRInterval = interval;
            return this;
        }

        public AccountBuilder setTransport(LinphoneAddress.TransportType transport) {
            this.transport = transport;
            return this;
        }

        public void saveNewAccount() throws LinphoneCoreException {
            // Username and domain must be set first, because string concatenation would otherwise
            // put the text 'null' into the identity.
            LinphoneProxyConfig config = new LinphoneProxyConfig("sip:" + username + "@" + domain, proxy);
            config.setTransport(transport);
            config.enableOutboundProxy(outboundProxy);
            config.enableRegister(enableRegister);
            config.enableAvpf(avpf);
            config.setAvpfRRInterval(avpfRRInterval);
            // The proxy config is added before the credentials; if addProxyConfig throws, no auth
            // info is added.
            lc.addProxyConfig(config);
            lc.addAuthInfo(new LinphoneAuthInfo(username, password, domain));
        }
    }
}
