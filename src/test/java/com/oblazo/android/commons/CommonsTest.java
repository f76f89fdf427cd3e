/*
 * Unit tests, run under Robolectric against the application context, for the shared commons
 * helpers. They cover how error codes map to messages, how action JSON becomes a launch intent,
 * the format checks on stored keys and ids, and the RSA/AES exchange that seals the device key and
 * opens secured pushes. Each test writes its inputs through CorePreferenceUtils or builds them
 * inline, then asserts on the returned model, intent or plaintext.
 */
package com.oblazo.android.commons;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.oblazo.android.commons.models.CoreAction;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.models.ErrorMessage;
import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.commons.models.KeyExchange;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.CoreValidations;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.SecretDataUtils;
import com.oblazo.android.commons.utils.Validations;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class CommonsTest {
    /**
     * The Robolectric application; every test uses it as both the preference store and the context
     * for building intents.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyErrorCodeGetsItsOwnMessage() {
        // Each ErrorCode must have an ErrorMessage constant of the same name, so adding a code
        // without a matching message makes this loop fail.
        for (ErrorCode code : ErrorCode.values()) {
            assertEquals(code.name(), ErrorUtils.INSTANCE.showError(code, null).getErrorMessage().name());
        }
        // In the numeric overload, 401 maps to API_APPKEY_NOT_VALID, and the message text comes
        // from that mapping rather than from the "denied" argument.
        ErrorModel unauthorized = ErrorUtils.INSTANCE.showError(401, "denied");
        assertEquals(ErrorCode.API_APPKEY_NOT_VALID, unauthorized.getErrorCode());
        assertEquals("appKey not valid", unauthorized.getErrorMessage().getErrorMessage());
        // 3600 maps to the inbox message and 999, which has no entry, falls back to GENERAL_ERROR.
        // pushError and inappError use their own tables: 1250 is a push reception error there, 600
        // is not, and 2201 is an in-app popup error.
        assertEquals(ErrorMessage.INBOX_GENERAL_ERROR, ErrorUtils.INSTANCE.showError(3600, null).getErrorMessage());
        assertEquals(ErrorCode.GENERAL_ERROR, ErrorUtils.INSTANCE.showError(999, null).getErrorCode());
        assertEquals(ErrorCode.PUSH_RECEPTION_ERROR, ErrorUtils.INSTANCE.pushError(1250, "x").getErrorCode());
        assertEquals(ErrorCode.GENERAL_ERROR, ErrorUtils.INSTANCE.pushError(600, "x").getErrorCode());
        assertEquals(ErrorCode.INAPP_POPUP_ERROR, ErrorUtils.INSTANCE.inappError(2201, "x").getErrorCode());
    }

    /**
     * A null string becomes a null JSONObject, so the case with no action data can be tested.
     * Whatever getIntent returns is passed through, including null.
     */
    private Intent intentOf(String json) throws Exception {
        return new CoreAction(json == null ? null : new JSONObject(json)).getIntent(context);
    }

    @Test
    public void actionIntentsByType() throws Exception {
        // Must run before any "app" action, because the component of the app intent is taken from
        // this stored default activity.
        CorePreferenceUtils.setDefaultActivity(context, "android.app.Activity");
        Intent app = intentOf("{\"type\":\"app\"}");
        assertEquals("android.app.Activity", app.getComponent().getClassName());
        assertEquals("https://example.org/a", intentOf("{\"type\":\"url\",\"url\":\"https://example.org/a\"}").getDataString());
        // A url that cannot be parsed yields no intent at all, not an intent carrying bad data.
        assertNull(intentOf("{\"type\":\"url\",\"url\":\"not a url\"}"));
        Intent market = intentOf("{\"type\":\"market\",\"market\":\"com.some.app\"}");
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertTrue(market.getDataString().endsWith("details?id=com.some.app"));
        // The number is trimmed, so " 600 " gives tel:600. ACTION_DIAL opens the dialer without
        // placing the call.
        Intent call = intentOf("{\"type\":\"call\",\"call\":\" 600 \"}");
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:600", call.getDataString());
        Intent share = intentOf("{\"type\":\"share\",\"share\":\"hello\"}");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("hello", share.getStringExtra(Intent.EXTRA_TEXT));
        // no action data at all, or data without a type: the app is opened
        assertEquals("android.app.Activity", intentOf(null).getComponent().getClassName());
        assertEquals("android.app.Activity", intentOf("{\"url\":\"https://example.org/a\"}").getComponent().getClassName());
    }

    @Test
    public void formatChecks() {
        // The app key boundary lies between three and four characters: "abc" fails and "abcd"
        // passes.
        CorePreferenceUtils.setAppKey(context, "abc");
        assertFalse(CoreValidations.isAppKeyFormat(context));
        CorePreferenceUtils.setAppKey(context, "abcd");
        assertTrue(CoreValidations.isAppKeyFormat(context));
        // The external id and device id checks share an eight-character boundary. The device id
        // check also rejects the literal string "null".
        CorePreferenceUtils.setExternalId(context, "1234567");
        assertFalse(CoreValidations.isExternalIdFormat(context));
        CorePreferenceUtils.setExternalId(context, "12345678");
        assertTrue(CoreValidations.isExternalIdFormat(context));
        assertFalse(Validations.isDeviceIdFormat("null"));
        assertFalse(Validations.isDeviceIdFormat("1234567"));
        assertTrue(Validations.isDeviceIdFormat("12345678"));
    }

    /**
     * Each call makes a fresh 2048-bit RSA pair, so the key used in the last assertion can never
     * match the device pair.
     */
    private static KeyPair rsa() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    @Test
    public void keyExchangeAndSecuredPush() throws Exception {
        KeyPair device = rsa();
        KeyPair server = rsa();
        // PEM form of the server key. Base64.DEFAULT ends the encoded body with a newline, so the
        // END line follows it directly.
        String serverKey = "-----BEGIN PUBLIC KEY-----\n"
                + Base64.encodeToString(server.getPublic().getEncoded(), Base64.DEFAULT) + "-----END PUBLIC KEY-----";
        // The decryption below shows the layout. securedData is an AES key sealed with RSA/OAEP
        // under the server's public key, and securedKey is the device's X.509 public key encrypted
        // with that AES key in ECB/PKCS5.
        KeyExchange exchange = new SecretDataUtils().getDeviceSecuredKeys(device, serverKey);
        assertNotNull(exchange);

        // the server opens the AES key with its private key, then the device's public key with it
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
        rsa.init(Cipher.DECRYPT_MODE, server.getPrivate());
        byte[] aesKey = rsa.doFinal(Base64.decode(exchange.getSecuredData(), Base64.DEFAULT));
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
        byte[] devicePublic = aes.doFinal(Base64.decode(exchange.getSecuredKey(), Base64.DEFAULT));
        assertEquals(device.getPublic(), KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(devicePublic)));

        // a secured push: an AES key sealed for the device, the data under that key
        rsa.init(Cipher.ENCRYPT_MODE, device.getPublic());
        String securedKey = Base64.encodeToString(rsa.doFinal(aesKey), Base64.DEFAULT);
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
        String securedData = Base64.encodeToString(aes.doFinal("{\"title\":\"secret\"}".getBytes("UTF-8")), Base64.DEFAULT);
        assertEquals("{\"title\":\"secret\"}", new SecretDataUtils().decryptPush(device.getPrivate(), securedKey, securedData));

        // sealed for another key: nothing comes out
        assertNull(new SecretDataUtils().decryptPush(rsa().getPrivate(), securedKey, securedData));
    }
}
