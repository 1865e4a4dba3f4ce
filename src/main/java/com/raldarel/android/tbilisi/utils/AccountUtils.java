/*
 * Reads and writes small per-installation settings, each kept in its own private SharedPreferences
 * file. These are the last sync time, language and country codes, a first-download flag, a
 * Facebook token and its expiry, an e-mail, a generated device id and the server base URL. Each
 * getter falls back to a fixed default when nothing is stored.
 */
package com.raldarel.android.tbilisi.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.raldarel.android.tbilisi.AppConstants;

import java.util.UUID;

public final class AccountUtils {

        /**
         * Returns the stored long as a decimal string, or AppConstants.defaultLastSyncDate when
         * none has been recorded.
         */
        public static String getLastSyncDate(Context context) {
            SharedPreferences sp = context.getSharedPreferences("prefs.last.sync.date", Context.MODE_PRIVATE);
            long lastSyncDate = sp.getLong("prefs.last.sync.date", Long.valueOf(AppConstants.defaultLastSyncDate).longValue());
            return String.valueOf(lastSyncDate);
        }

    public static String getLanguage(Context context) {
        SharedPreferences sp = context.getSharedPreferences("prefs.language", Context.MODE_PRIVATE);
        // Defaults to "EN" when nothing is stored.
        String language = sp.getString("prefs.last.sync.date", "EN");
        return String.valueOf(language);
    }

    public static String getCountry(Context context) {
        SharedPreferences sp = context.getSharedPreferences("prefs.country", Context.MODE_PRIVATE);
        // Defaults to "GE" when nothing is stored.
        String country = sp.getString("prefs.last.sync.date", "GE");
        return String.valueOf(country);
    }

        public static void markFirstDownloadDone(Context context){
            SharedPreferences sp = context.getSharedPreferences("prefs.is.first.download", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("prefs.is.first.download", false);
            // commit writes synchronously, so isFirstDownload returns false from the next call on.
            editor.commit();
        }

        public static boolean isFirstDownload(Context context) {
            SharedPreferences sp = context.getSharedPreferences("prefs.is.first.download", Context.MODE_PRIVATE);
            // Defaults to true, so it stays true until markFirstDownloadDone has run.
            boolean isFirstDownload = sp.getBoolean("prefs.is.first.download", true);
            return isFirstDownload;
        }

    public static String getFacebookAccessToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences("prefs.facebook.access.token", Context.MODE_PRIVATE);
        // Empty string when no token is stored.
        String accessToken = sp.getString("prefs.facebook.access.token", "");
        return accessToken;
    }

    public static long getFacebookAccessExpires(Context context) {
        SharedPreferences sp = context.getSharedPreferences("prefs.facebook.access.expires", Context.MODE_PRIVATE);
        // -1 when no expiry is stored.
        long expires = sp.getLong("prefs.facebook.access.expires", -1L);
        return expires;
    }

    /**
     * No screen stores an e-mail, so the app runs as a guest until one is set.
     */
    public static boolean isGuest(Context context) {
        return getEmail(context).length() == 0;
    }

    public static String getEmail(Context context) {
        SharedPreferences sp = context.getSharedPreferences("prefs.email", Context.MODE_PRIVATE);
        return sp.getString("prefs.email", "");
    }

    /**
     * A random id made on first use and kept, which identifies this installation to the server.
     */
    public static String getDeviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("prefs.device.id", Context.MODE_PRIVATE);
        String deviceId = sp.getString("prefs.device.id", "");
        // An id is generated only when none is stored and is committed before returning, so every
        // later call returns the same value.
        if (deviceId.length() == 0) {
            deviceId = UUID.randomUUID().toString();
            sp.edit().putString("prefs.device.id", deviceId).commit();
        }
        return deviceId;
    }

    /**
     * The base URL of the city-guide server that the services call.
     */
    public static String getServerUrl(Context context) {
        SharedPreferences sp = context.getSharedPreferences("prefs.server.url", Context.MODE_PRIVATE);
        // The built-in URL is used unless a value has been stored under prefs.server.url.
        return sp.getString("prefs.server.url", "https://203.0.113.10:11888/CityCards/CityCardService.svc/Rest/");
    }
}
