/* Stand-in of the SIP engine (can't be had here): one call and its state, kept in memory. */
package org.linphone.core;

import android.os.SystemClock;

public class LinphoneCall {
    public enum State {
        OutgoingInit, OutgoingProgress, OutgoingRinging, Connected, StreamsRunning, Error, CallEnd, CallReleased
    }

    private final LinphoneAddress remoteAddress;
    private State state = State.OutgoingInit;
    private long connectedAt;
    private long endedAt;

    LinphoneCall(LinphoneAddress remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public State getState() {
        return state;
    }

    void setState(State state) {
        if (state == State.Connected) {
            connectedAt = SystemClock.elapsedRealtime();
        } else if (state == State.CallEnd && connectedAt > 0) {
            endedAt = SystemClock.elapsedRealtime();
        }
        this.state = state;
    }

    public LinphoneAddress getRemoteAddress() {
        return remoteAddress;
    }

    // Seconds since the call connected (0 for a call that never connected).
    public int getDuration() {
        if (connectedAt == 0) {
            return 0;
        }
        long end = endedAt > 0 ? endedAt : SystemClock.elapsedRealtime();
        return (int) ((end - connectedAt) / 1000);
    }

    public boolean cameraEnabled() {
        return false;
    }

    public LinphoneCallParams getCurrentParamsCopy() {
        return new LinphoneCallParams(false);
    }
}
