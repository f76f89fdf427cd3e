package com.oblazo.android.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class with the method used to calculate screen size tablet or mobile.
 * Method to calculate hmac to server request.
 */
public class DeviceUtils {

    private static final String TAG = "[IND]DeviceUtils";

    /**
     * @param context the context from where this method is invoked.
     * @return false when is a mobile device
     */
    public static boolean isTablet(Context context) {
        // The diagonal comes from pixels divided by dpi on each axis. For example, 1200x1920 px at
        // 240 dpi gives 5 x 8 inches, which is about 9.43 inches and counts as a tablet.
        Boolean isTablet = false;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (metrics != null) {
            float yInches = metrics.heightPixels / metrics.ydpi;
            float xInches = metrics.widthPixels / metrics.xdpi;
            double diagonalInches = Math.sqrt(Math.pow(xInches, 2) + Math.pow(yInches, 2));
            // Exactly 7.0 inches counts as a tablet.
            isTablet = (diagonalInches >= 7.0);
        }
        return isTablet;
    }

    /**
     * @param hmacAlgorithm algorithm use to calculate
     * @param key           the key used to calculate
     * @param data          the data
     * @return the calculated hmac
     */
    public static String hMac(final String hmacAlgorithm, final String key, final String data) {

        // This empty string is returned when the algorithm is unknown or the key cannot be used.
        String result = "";

        try {
            Mac hMac = Mac.getInstance(hmacAlgorithm);

            // Key and data are encoded with the platform default charset, so both sides must
            // encode the same way to get matching results.
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), hmacAlgorithm);

            hMac.init(secretKey);

            result = bytesToHex(hMac.doFinal(data.getBytes()));

            // Logs the calculated hmac to logcat.
            Log.e(TAG, result);

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return result;
    }

    /**
     * Returns lowercase hex with two characters per byte, for example {0x0A, 0xFF} becomes "0aff".
     * An empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        final char[] hexArray = "0123456789abcdef".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // The mask stops sign extension, so byte -1 becomes 255 rather than a negative index.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

}
