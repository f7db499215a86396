/* Stand-in of the SIP engine (can't be had here): the media settings of a call (audio only here). */
package org.linphone.core;

public class LinphoneCallParams {
    private final boolean videoEnabled;

    LinphoneCallParams(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public boolean getVideoEnabled() {
        return videoEnabled;
    }
}
