/* Stand-in of the SIP engine (can't be had here): makes cores and addresses. */
package org.linphone.core;

public class LinphoneCoreFactory {
    private static final LinphoneCoreFactory INSTANCE = new LinphoneCoreFactory();

    public static LinphoneCoreFactory instance() {
        return INSTANCE;
    }

    public LinphoneAddress createLinphoneAddress(String uri) throws LinphoneCoreException {
        return new LinphoneAddress(uri);
    }

    // The accounts of the core are kept in the file configPath, so they outlive the core.
    public LinphoneCore createLinphoneCore(String configPath) {
        return new LinphoneCore(configPath);
    }
}
