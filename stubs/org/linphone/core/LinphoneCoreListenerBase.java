/* Stand-in of the SIP engine (can't be had here): a listener of the core's call events. */
package org.linphone.core;

public class LinphoneCoreListenerBase {
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
    }
}
