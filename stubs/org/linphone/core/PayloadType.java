/* Stand-in of the SIP engine (can't be had here): an audio codec the core offers. */
package org.linphone.core;

public class PayloadType {
    private final String mime;
    private final int rate;
    private boolean enabled = true;
    private String recvFmtp = "";

    PayloadType(String mime, int rate) {
        this.mime = mime;
        this.rate = rate;
    }

    public String getMime() {
        return mime;
    }

    public int getRate() {
        return rate;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setRecvFmtp(String fmtp) {
        recvFmtp = fmtp;
    }
}
