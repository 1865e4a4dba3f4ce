/*
 * Holds static application-wide values: SDK-level flags evaluated once when the class loads, a
 * debug switch, a yyyy-MM-dd date pattern and fixed strings.
 */
package com.raldarel.android.tbilisi;

public final class AppConstants {

    public static boolean debugEnabled = false;
    public static boolean supportsGingerbread = android.os.Build.VERSION.SDK_INT >= 9;
    public static boolean supportsHoneycomb = android.os.Build.VERSION.SDK_INT >= 11;
    public static boolean supportsFroyo = android.os.Build.VERSION.SDK_INT >= 8;
    public static boolean supportsEclair = android.os.Build.VERSION.SDK_INT >= 5;
    public static boolean supportsIceCreamSandwich = android.os.Build.VERSION.SDK_INT >= 14;
    public static String dateFormat = "yyyy-MM-dd";
    public static String fixedId = "1337854141252";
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
