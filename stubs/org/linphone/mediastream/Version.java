/* Stand-in of the SIP engine's platform checks (the engine can't be had here). */
package org.linphone.mediastream;

import android.os.Build;

public final class Version {
    private Version() {
    }

    public static boolean sdkStrictlyBelow(int version) {
        return Build.VERSION.SDK_INT < version;
    }

    // A CPU counts as fast from two cores on.
    public static boolean hasFastCpu() {
        return Runtime.getRuntime().availableProcessors() > 1;
    }
}
