package com.raldarel.android.tbilisi.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.raldarel.android.tbilisi.AppConstants;

public final class AccountUtils {

        public static String getLastSyncDate(Context context) {
            SharedPreferences sp = context.getSharedPreferences("prefs.last.sync.date", Context.MODE_PRIVATE);
            long lastSyncDate = sp.getLong("prefs.last.sync.date", Long.valueOf(AppConstants.fixedId).longValue());
            return String.valueOf(lastSyncDate);
        }

    public static String getLanguage(Context context) {
        SharedPreferences sp = context.getSharedPreferences("prefs.language", Context.MODE_PRIVATE);
        String language = sp.getString("prefs.last.sync.date", "EN");
        return String.valueOf(language);
    }

    public static String getCountry(Context context) {
        SharedPreferences sp = context.getSharedPreferences("prefs.country", Context.MODE_PRIVATE);
        String country = sp.getString("prefs.last.sync.date", "GE");
        return String.valueOf(country);
    }

        public static void markFirstDownloadDone(Context context){
            SharedPreferences sp = context.getSharedPreferences("prefs.is.first.download", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("prefs.is.first.download", false);
            editor.commit();
        }

        public static boolean isFirstDownload(Context context) {
            SharedPreferences sp = context.getSharedPreferences("prefs.is.first.download", Context.MODE_PRIVATE);
            boolean isFirstDownload = sp.getBoolean("prefs.is.first.download", true);
            return isFirstDownload;
        }

    public static String getFacebookAccessToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences("prefs.facebook.access.token", Context.MODE_PRIVATE);
        String accessToken = sp.getString("prefs.facebook.access.token", "");
        return accessToken;
    }

    public static long getFacebookAccessExpires(Context context) {
        SharedPreferences sp = context.getSharedPreferences("prefs.facebook.access.expires", Context.MODE_PRIVATE);
        long expires = sp.getLong("prefs.facebook.access.expires", -1L);
        return expires;
    }
}
