/* Stand-in of the SIP engine (can't be had here): one SIP account's registration settings. */
package org.linphone.core;

public class LinphoneProxyConfig {
    private String identity;
    private String proxy;
    private LinphoneAddress.TransportType transport = LinphoneAddress.TransportType.LinphoneTransportUdp;
    private boolean registerEnabled;
    private boolean outboundProxy;
    private boolean avpf;
    private int avpfRRInterval;

    public LinphoneProxyConfig(String identity, String proxy) {
        this.identity = identity;
        this.proxy = proxy;
    }

    public String getIdentity() { return identity; }
    public void setIdentity(String identity) { this.identity = identity; }

    public String getDomain() {
        // Returns all text after the first '@', port included, or the whole identity when there is
        // no '@'; the real engine returns only the parsed domain.
        return identity.substring(identity.indexOf('@') + 1);
    }

    public String getProxy() { return proxy; }
    public void setProxy(String proxy) { this.proxy = proxy; }

    public LinphoneAddress.TransportType getTransport() { return transport; }
    public void setTransport(LinphoneAddress.TransportType transport) { this.transport = transport; }

    public boolean registerEnabled() { return registerEnabled; }
    public void enableRegister(boolean enable) { registerEnabled = enable; }

    public boolean outboundProxyEnabled() { return outboundProxy; }
    public void enableOutboundProxy(boolean enable) { outboundProxy = enable; }

    public boolean avpfEnabled() { return avpf; }
    public void enableAvpf(boolean enable) { avpf = enable; }

    public int getAvpfRRInterval() { return avpfRRInterval; }
    public void setAvpfRRInterval(int interval) { avpfRRInterval = interval; }
}
