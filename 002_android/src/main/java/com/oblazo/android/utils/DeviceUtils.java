/*
 * Computes device facts and signatures: whether the physical screen diagonal reaches seven inches,
 * and a keyed MAC of a string as lowercase hex via bytesToHex.
 */
package com.oblazo.android.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DeviceUtils {

    public static boolean isTablet(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (displayMetrics != null) {
            // Pixels over dots per inch give inches: 1080 x 1920 at 420 dpi is about 2.57 by 4.57,
            // a 5.24 inch diagonal, so the result is false.
            float widthInches = displayMetrics.widthPixels / displayMetrics.xdpi;
            float heightInches = displayMetrics.heightPixels / displayMetrics.ydpi;
            double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
            return diagonalInches >= 7.0;
        }
        return false;
    }

    private static final String TAG = "[IND]DeviceUtils";

    public static String hMac(String algoritm, String clave, String cadena) {
        String result = "";
        try {
            Mac macGenerator = Mac.getInstance(algoritm);
            // Key bytes use the default charset; any exception, such as an unknown algorithm name,
            // is logged and leaves the empty result, as does a null cadena.
            SecretKeySpec signingKey = new SecretKeySpec(clave.getBytes(), algoritm);
            macGenerator.init(signingKey);
            if (cadena != null) {
                result = bytesToHex(macGenerator.doFinal(cadena.getBytes()));
            }
            Log.d(TAG, result);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return result;
    }

    /**
     * Convert bytes to its hexadecimal representation.
     *
     * @param bytes array of bytes to convert.
     * @return hexadecimal representation of the byte array.
     */
    public static String bytesToHex(byte[] bytes) {
        final char[] hexArray = "0123456789abcdef".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        int v;

        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF maps the signed byte to 0..255, so byte -1 prints as ff.
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }

        return new String(hexChars);
    }

}
