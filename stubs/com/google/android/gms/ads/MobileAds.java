/* Stand-in of the ads SDK (ads are not rebuilt here): initialising does nothing. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
