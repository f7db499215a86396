/* Stand-in of the SIP engine (can't be had here): a SIP address sip:user@domain. */
package org.linphone.core;

public class LinphoneAddress {
    public enum TransportType {
        LinphoneTransportUdp, LinphoneTransportTcp, LinphoneTransportTls
    }

    private final String userName;
    private final String domain;

    LinphoneAddress(String uri) throws LinphoneCoreException {
        String rest = uri.trim();
        if (rest.startsWith("sip:")) {
            rest = rest.substring(4);
        }
        int at = rest.indexOf('@');
        // Throws without a user part, unlike the real engine, which also parses addresses such as
        // sip:domain.
        if (at <= 0 || at == rest.length() - 1) {
            throw new LinphoneCoreException("Not a SIP address: " + uri);
        }
        this.userName = rest.substring(0, at);
        this.domain = rest.substring(at + 1);
    }

    public String asStringUriOnly() {
        return "sip:" + userName + "@" + domain;
    }
}
