package com.raldarel.android.tbilisi.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class CacheKeys {
    public static String md5(String input) {
        String md5 = null;
        try {
            //Create MessageDigest object for MD5 and hash the input bytes
            byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes());
            //Converts message digest value in base 16 (hex), two digits per byte
            StringBuffer hex = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                hex.append(Integer.toHexString(digest[i] & 0xff | 0x100).substring(1, 3));
            }
            return hex.toString();

        } catch (NoSuchAlgorithmException e) {

        }
        return md5;
    }
}
