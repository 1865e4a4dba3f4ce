/*
 * Holds static application-wide values: SDK-level flags evaluated once when the class loads, a
 * debug switch, a yyyy-MM-dd date pattern and fixed strings.
 */
package com.raldarel.android.tbilisi;

import android.os.Build;

public final class AppConstants {

    public static boolean debugEnabled = false;
    public static boolean supportsGingerbread = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    public static boolean supportsHoneycomb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    public static boolean supportsFroyo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    public static boolean supportsEclair = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
    public static boolean supportsIceCreamSandwich = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    public static String dateFormat = "yyyy-MM-dd";
    public static String defaultLastSyncDate = "1337854141252";
    /**
     * Sent in place of an e-mail address while the app runs without an account.
     */
    public static final String GUEST_EMAIL = "guest";
    /**
     * The LocationManager provider whose last fix gives the places their distance.
     */
    public static final String LOCATION_PROVIDER = android.location.LocationManager.NETWORK_PROVIDER;
    /**
     * Computed once at class initialization as the clock reading minus 120000 ms.
     */
    public static final long appStartTime = System.currentTimeMillis() - 120000L;

}
