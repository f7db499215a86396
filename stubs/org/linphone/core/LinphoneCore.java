/*
 * Stand-in of the SIP engine (a VoIP engine with an audio device and a SIP network, which can't be
 * had here). It keeps accounts, codecs, settings, listeners and calls in memory (accounts and
 * settings also in its config file) and drives the call states as the network would: a new call
 * starts in OutgoingInit, the far end may answer (Connected, StreamsRunning) or hang up, and ending
 * a call gives CallEnd then CallReleased.
 */
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;

public class LinphoneCore {
    public enum MediaEncryption {
        None, SRTP, ZRTP, DTLS
    }

    public enum FirewallPolicy {
        NoFirewall, UseNatAddress, UseStun, UseIce, UseUpnp
    }

    public enum RegistrationState {
        RegistrationNone, RegistrationProgress, RegistrationOk, RegistrationCleared, RegistrationFailed
    }

    private final LpConfig config;
    private final List<LinphoneProxyConfig> proxies = new ArrayList<>();
    private final List<LinphoneAuthInfo> auths = new ArrayList<>();
    private final List<PayloadType> payloads = new ArrayList<>();
    private final List<LinphoneCoreListenerBase> listeners = new ArrayList<>();
    private final List<LinphoneCall> calls = new ArrayList<>();

    LinphoneCore(String configPath) {
        config = new LpConfig(configPath);
        // This is a fixed codec list, not the codecs the real engine was built with.
        for (String codec : new String[]{"opus/48000", "speex/16000", "speex/8000", "pcmu/8000", "pcma/8000", "g729/8000"}) {
            String[] parts = codec.split("/");
            payloads.add(new PayloadType(parts[0], Integer.parseInt(parts[1])));
        }
        int count = config.getInt("accounts", "count", 0);
        for (int i = 0; i < count; i++) {
            String section = "account_" + i;
            LinphoneProxyConfig proxy = new LinphoneProxyConfig(config.getString(section, "identity", ""),
                    config.getString(section, "proxy", ""));
            proxy.setTransport(LinphoneAddress.TransportType.valueOf(config.getString(section, "transport", "LinphoneTransportUdp")));
            proxy.enableRegister(config.getBool(section, "register", false));
            proxy.enableOutboundProxy(config.getBool(section, "outbound_proxy", false));
            proxy.enableAvpf(config.getBool(section, "avpf", false));
            proxy.setAvpfRRInterval(config.getInt(section, "avpf_rr_interval", 0));
            proxies.add(proxy);
            auths.add(new LinphoneAuthInfo(config.getString(section, "username", ""),
                    config.getString(section, "password", ""), config.getString(section, "domain", "")));
        }
    }

    public LpConfig getConfig() {
        return config;
    }

    // Writes the accounts into the config file.
    public void saveAccounts() {
        for (int i = 0; i < Math.max(proxies.size(), config.getInt("accounts", "count", 0)); i++) {
            config.removeSection("account_" + i);
        }
        for (int i = 0; i < proxies.size(); i++) {
            String section = "account_" + i;
            LinphoneProxyConfig proxy = proxies.get(i);
            LinphoneAuthInfo auth = i < auths.size() ? auths.get(i) : new LinphoneAuthInfo("", "", "");
            config.setString(section, "identity", proxy.getIdentity());
            config.setString(section, "proxy", proxy.getProxy());
            config.setString(section, "transport", proxy.getTransport().name());
            config.setBool(section, "register", proxy.registerEnabled());
            config.setBool(section, "outbound_proxy", proxy.outboundProxyEnabled());
            config.setBool(section, "avpf", proxy.avpfEnabled());
            config.setInt(section, "avpf_rr_interval", proxy.getAvpfRRInterval());
            config.setString(section, "username", auth.getUsername());
            config.setString(section, "password", auth.getPassword());
            config.setString(section, "domain", auth.getDomain());
        }
        config.setInt("accounts", "count", proxies.size());
    }

    public void addProxyConfig(LinphoneProxyConfig proxy) throws LinphoneCoreException {
        if (proxy.getProxy() == null || proxy.getProxy().isEmpty()) {
            throw new LinphoneCoreException("An account needs a proxy");
        }
        proxies.add(proxy);
        saveAccounts();
    }

    public void addAuthInfo(LinphoneAuthInfo auth) {
        auths.add(auth);
        saveAccounts();
    }

    public LinphoneProxyConfig[] getProxyConfigList() {
        return proxies.toArray(new LinphoneProxyConfig[0]);
    }

    public LinphoneAuthInfo[] getAuthInfosList() {
        return auths.toArray(new LinphoneAuthInfo[0]);
    }

    public void removeAccount(int index) {
        proxies.remove(index);
        if (index < auths.size()) {
            auths.remove(index);
        }
        saveAccounts();
    }

    public PayloadType findPayloadType(String mime) {
        for (PayloadType pt : payloads) {
            if (pt.getMime().equalsIgnoreCase(mime)) {
                return pt;
            }
        }
        return null;
    }

    public PayloadType findPayloadType(String mime, int rate) {
        for (PayloadType pt : payloads) {
            if (pt.getMime().equalsIgnoreCase(mime) && pt.getRate() == rate) {
                return pt;
            }
        }
        return null;
    }

    public void enablePayloadType(PayloadType pt, boolean enable) throws LinphoneCoreException {
        if (pt == null || !payloads.contains(pt)) {
            throw new LinphoneCoreException("Unknown payload type");
        }
        // This stub only records the flag in the config; the real engine also includes or drops
        // the codec in its call offers.
        config.setBool("codec", pt.getMime() + "/" + pt.getRate(), enable);
    }

    // With no SIP network here, the user agent, firewall policy and rotation go in no message.
    public void setUserAgent(String name, String version) {
    }

    public void setFirewallPolicy(FirewallPolicy policy) {
    }

    public void setDeviceRotation(int rotation) {
    }

    public void addListener(LinphoneCoreListenerBase listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LinphoneCoreListenerBase listener) {
        listeners.remove(listener);
    }

    /**
     * The body is empty here; the real engine sends a fresh REGISTER for each account.
     */
    public void refreshRegisters() {
    }

    // With no audio device here, a key's tone is not heard.
    public void sendDtmf(char digit) {
    }

    public LinphoneCall invite(String uri) throws LinphoneCoreException {
        LinphoneCall call = new LinphoneCall(new LinphoneAddress(uri));
        calls.add(call);
        changeState(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
        return call;
    }

    public LinphoneCall getCurrentCall() {
        for (LinphoneCall call : calls) {
            if (call.getState() != LinphoneCall.State.CallEnd) {
                return call;
            }
        }
        return null;
    }

    public LinphoneCall[] getCalls() {
        return calls.toArray(new LinphoneCall[0]);
    }

    public int getCallsNb() {
        return calls.size();
    }

    /**
     * The body is empty here; the real engine applies the new params to the call by renegotiating
     * its media.
     */
    public void updateCall(LinphoneCall call, LinphoneCallParams params) {
    }

    public void terminateCall(LinphoneCall call) {
        endCall(call, "Call terminated");
    }

    // The far end answers.
    public void acceptedByRemote(LinphoneCall call) {
        changeState(call, LinphoneCall.State.Connected, "Connected");
        changeState(call, LinphoneCall.State.StreamsRunning, "Streams running");
    }

    // The far end hangs up.
    public void terminatedByRemote(LinphoneCall call) {
        endCall(call, "Call ended by the far end");
    }

    private void endCall(LinphoneCall call, String message) {
        if (call == null || !calls.contains(call)) {
            return;
        }
        // An ended call no longer counts among the calls in progress.
        calls.remove(call);
        changeState(call, LinphoneCall.State.CallEnd, message);
        changeState(call, LinphoneCall.State.CallReleased, "Call released");
    }

    private void changeState(LinphoneCall call, LinphoneCall.State state, String message) {
        call.setState(state);
        for (LinphoneCoreListenerBase listener : new ArrayList<>(listeners)) {
            // Listeners are called at once, inside the method that changed the state; the real
            // engine reports call states from its iterate() loop instead.
            listener.callState(this, call, state, message);
        }
    }

    public void destroy() {
        for (LinphoneCall call : getCalls()) {
            endCall(call, "Core destroyed");
        }
        listeners.clear();
        config.sync();
    }
}
