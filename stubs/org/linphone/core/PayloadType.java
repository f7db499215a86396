/* Stand-in of the SIP engine (can't be had here): an audio codec the core offers. */
package org.linphone.core;

public class PayloadType {
    private final String mime;
    private final int rate;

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

    // No media flows here, so the receive parameters shape no stream.
    public void setRecvFmtp(String fmtp) {
    }
}
