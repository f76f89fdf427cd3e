/*
 * Hashes a subscriber identifier with a keyed MAC and renders the bytes as lowercase hex; a stored
 * preference can skip the hashing.
 */
package com.oblazo.android.commons.utils;

import android.content.Context;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DeviceUtils {

    private static final String TAG = "[IND]DeviceUtils";

    /**
     * mac names the algorithm for both Mac.getInstance and the key. Any exception, such as an
     * unknown algorithm or a null secret, is logged and "" returned; a null subscriberId also
     * yields "" when hashing.
     */
    public static String hMac(Context context, String mac, String secret, String subscriberId) {
        String hMacString = "";
        try {
            if(!CorePreferenceUtils.isAvoidCypher(context)) {
                Mac sha256_HMAC = Mac.getInstance(mac);
                SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes(), mac);
                sha256_HMAC.init(secret_key);
                if (subscriberId != null) hMacString = bytesToHex(sha256_HMAC.doFinal(subscriberId.getBytes()));
            } else {
                hMacString = subscriberId;
            }
            android.util.Log.d(TAG, hMacString);
        } catch (Exception e) {
            android.util.Log.e(TAG, e.toString());
        }
        return hMacString;
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hexArray = "0123456789abcdef".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking turns a signed byte such as -81 into 175, whose nibbles 10 and 15 give "af".
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
