/* Stand-in of the SIP engine's log helper (the engine can't be had here): writes to android.util.Log. */
package org.linphone.mediastream;

public final class Log {
    private static final String TAG = "SipEngine";

    private Log() {
    }

    private static String join(Object... objects) {
        StringBuilder builder = new StringBuilder();
        for (Object o : objects) {
            builder.append(o);
        }
        return builder.toString();
    }

    public static void d(Object... objects) {
        android.util.Log.d(TAG, join(objects));
    }

    public static void e(Object... objects) {
        android.util.Log.e(TAG, join(objects));
    }
}
