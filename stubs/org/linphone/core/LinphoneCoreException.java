/* Stand-in of the SIP engine (can't be had here): the engine's checked error. */
package org.linphone.core;

public class LinphoneCoreException extends Exception {
    public LinphoneCoreException(String message) {
        super(message);
    }
}
