package com.vallaria.tv;

import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class Utils {

    /**
     * Hex MD5 of the UTF-8 bytes of s, in lower case.
     */
    public static String getMd5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Seconds as mm:ss, or hh:mm:ss from one hour on or when withHour is set: "65" gives 01:05.
     */
    public static String formatStringToTimeString(String seconds, boolean withHour) {
        int s = Integer.parseInt(seconds);
        int h = s / 3600;
        if (h > 0 || withHour) {
            return String.format(Locale.US, "%02d:%02d:%02d", h, s / 60 % 60, s % 60);
        }
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    public static int convertDpToPixel(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
