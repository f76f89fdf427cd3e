/*
 * Provides the device RSA key pair and the hybrid encryption built on it. getKeyPair looks for the
 * pair in the Android keystore, then in Base64 preference entries, and only then generates one,
 * saved where a later lookup finds it. getDeviceSecuredKeys encrypts the device public key with a
 * fresh AES key and wraps that key with the server RSA public key. decryptPush goes the other way,
 * unwrapping an AES key with the device private key and decrypting a payload. The helpers log
 * failures and return null rather than throw.
 */
package com.oblazo.android.commons.utils

import android.content.Context
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.oblazo.android.commons.models.KeyExchange
import java.security.Key
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Calendar
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import kotlin.text.Charsets

class SecretDataUtils {

    private val ANDROID_KEYSTORE = "AndroidKeyStore"
    private val KEYALIAS = "KEYALIAS"

    private val ALGORITHM_RSA = "RSA"
    private val ALGORITHM_RSA_PADDING_OAEP =  "RSA/ECB/OAEPPadding"
    private val ALGORITHM_AES = "AES"
    private val ALGORITHM_AES_PADDING =  "AES/ECB/PKCS7Padding"

    /**
     * Holds the AES key from the latest getDeviceSecuredKeys call; each call overwrites it.
     */
    private var keyByteArray: ByteArray? = null
    /**
     * Every character here is also a Base64 character, which getDeviceSecuredKeys relies on when
     * it decodes the random string.
     */
    private val ALLOWED_CHARACTERS = "0123456789ABCDEF"

    /**
     * On API 23 and up the pair is created inside the Android keystore under KEYALIAS, where
     * getKeyPair finds it later. Below that it is made in software and saved to preferences by
     * setKeyPair. Any exception yields null.
     */
    private fun generateKeys(context: Context): KeyPair? {
        return try {
            //RSA Keys Generator
            val start = Calendar.getInstance()
            val end = Calendar.getInstance()
            end.add(Calendar.YEAR, 1)
            val rsaKpairKeyGenerator: KeyPairGenerator
            var keyPair: KeyPair
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                rsaKpairKeyGenerator = KeyPairGenerator.getInstance(ALGORITHM_RSA, ANDROID_KEYSTORE)
                val builder = KeyGenParameterSpec.Builder(
                    KEYALIAS,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                )
                // SHA-1 is allowed next to SHA-256 because the plain OAEPPadding transformation
                // used by the ciphers here defaults to SHA-1, and a keystore key works only with
                // the digests listed.
                builder.setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA1)
                builder.setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                builder.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                builder.setKeySize(2048)
               rsaKpairKeyGenerator.initialize(builder.build())

                keyPair = rsaKpairKeyGenerator.genKeyPair()
            } else {
                rsaKpairKeyGenerator = KeyPairGenerator.getInstance(ALGORITHM_RSA)
                rsaKpairKeyGenerator.initialize(2048, SecureRandom())
                keyPair = rsaKpairKeyGenerator.genKeyPair()
                setKeyPair(
                    context, keyPair
                )
            }
            keyPair
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Writes the PKCS#8 and X.509 encodings as Base64 with default flags, the formats the
     * preference path of getKeyPair decodes; a null pair writes nothing.
     */
    private fun setKeyPair(context: Context, parKey: KeyPair?) {
        parKey?.private?.let { CorePreferenceUtils.setPrivateKey(context, Base64.encodeToString(it.encoded,0)) }
        parKey?.public?.let { CorePreferenceUtils.setPublicKey(context, Base64.encodeToString(it.encoded,0)) }
    }

    /**
     * Yields the raw AES key bytes for decryptPush; bad Base64, a wrong key or a null key ends in
     * null.
     */
    private fun decryptPushRSA(privateKey: PrivateKey?, securedKey: String): ByteArray? {
        val log = Log(TAG + "#decryptPushRSA")
        return try {
            val cipher = Cipher.getInstance(ALGORITHM_RSA_PADDING_OAEP)
            cipher.init(Cipher.DECRYPT_MODE, privateKey)
            cipher.doFinal(Base64.decode(securedKey, 0))
        } catch (e: Exception) {
            log.e("decryptPushRSA: " + e.localizedMessage).e(e.stackTrace.toString()).writeLog()
            null
        }
    }

    /**
     * Expects the DER bytes of an X.509 public key, which the Base64 body left by cleanKey decodes
     * to.
     */
    private fun encryptRSA(publicKey: ByteArray, plainText: ByteArray): ByteArray? {
        val log = Log(TAG + "#encryptRSA")
        return try {
            val keySpec = X509EncodedKeySpec(publicKey)
            val keyFactory = KeyFactory.getInstance(ALGORITHM_RSA)
            val myPK = keyFactory.generatePublic(keySpec)
            val cipher =
                Cipher.getInstance(ALGORITHM_RSA_PADDING_OAEP)
            cipher.init(Cipher.ENCRYPT_MODE, myPK)
            cipher.doFinal(plainText)
        } catch (e: Exception) {
            log.e("encryptRSA: " + e.localizedMessage).e(e.stackTrace.toString()).writeLog()
            null
        }
    }

    /**
     * The key length selects the AES variant, so the 24-byte key gives AES-192. Padding adds 1 to
     * 16 bytes, so a 294-byte RSA-2048 public key encrypts to 304 bytes.
     */
    private fun encryptAES(randomAESKey: ByteArray, plainText: ByteArray): ByteArray? {
        val log = Log(TAG + "#encryptAES")
        return try {
            val keyValue: Key = SecretKeySpec(randomAESKey, ALGORITHM_AES)
            val cipher = Cipher.getInstance(ALGORITHM_AES_PADDING)
            cipher.init(Cipher.ENCRYPT_MODE, keyValue)
            cipher.doFinal(plainText)
        } catch (e: Exception) {
            log.e("encryptAES: " + e.localizedMessage).e(e.stackTrace.toString()).writeLog()
            null
        }
    }

    /**
     * Uses the same key and mode as encryptAES; a wrong key usually shows up as a padding error,
     * logged and returned as null.
     */
    private fun decryptAES(randomAESKey: ByteArray, encryptedText: ByteArray): ByteArray? {
        val log = Log(TAG + "#decryptAES")
        return try {
            val keyValue: Key = SecretKeySpec(randomAESKey, ALGORITHM_AES)
            val cipher = Cipher.getInstance(ALGORITHM_AES_PADDING)
            cipher.init(Cipher.DECRYPT_MODE, keyValue)
            cipher.doFinal(encryptedText)
        } catch (e: Exception) {
            log.e("decryptAES: " + e.localizedMessage).e(e.stackTrace.toString()).writeLog()
            null
        }
    }

    /**
     * SecureRandom picks each character independently from 16 choices, so 32 characters carry 128
     * random bits.
     */
    private fun getRandomString(sizeOfRandomString: Int): String {
        val random = SecureRandom()
        val sb = StringBuilder(sizeOfRandomString)
        for (i in 0 until sizeOfRandomString) sb.append(
            ALLOWED_CHARACTERS[random.nextInt(
                ALLOWED_CHARACTERS.length
            )]
        )
        return sb.toString()
    }

    /**
     * Leaves only the Base64 body, which getDeviceSecuredKeys decodes before use.
     */
    fun cleanKey(key: String): String {
        return key.replace("-----BEGIN PUBLIC KEY-----", "")
            .replace("-----END PUBLIC KEY-----", "")
            .replace("\r", "").replace("\n", "")
    }

    /**
     * Returns the first source that yields both halves. An exception in one source is logged and
     * the next source is tried; null means generation failed too.
     */
    fun getKeyPair(context: Context): KeyPair? {
        val log = Log("$TAG#getKeyPair", context)
            try {
                val ks = KeyStore.getInstance(
                    ANDROID_KEYSTORE
                )
                ks?.let {
                    log.d("generateKey path")
                    // The keystore must be loaded before entries can be read; a missing alias
                    // makes getKey return null, and the method falls through to preferences.
                    ks.load(null, null)
                    val pk: PrivateKey? =
                        ks.getKey(KEYALIAS, null) as? PrivateKey
                    val publicKey: PublicKey? =
                        ks.getCertificate(KEYALIAS)?.publicKey

                    if(pk is PrivateKey && publicKey!= null) {
                        return KeyPair(publicKey, pk)
                    }
                }
            } catch (e: Exception) {
                log.w("KeyPair path:")
                    .w(e.localizedMessage)
                    .d(e.stackTrace.toString())
                    .writeLog()
            }

        try {
            // If either preference entry is null, the let chain skips this block silently and
            // generation follows.
            CorePreferenceUtils.getPrivateKey(context)?.let { priv ->
                CorePreferenceUtils.getPublicKey(context)?.let { pub ->
                    log.d("SharedPreferences path")
                    val encodedPrivK = priv
                    val decodedPrivK = Base64.decode(encodedPrivK, 0)
                    val privateKeySpec = PKCS8EncodedKeySpec(decodedPrivK)
                    val privateKeyFactory: PrivateKey =
                        KeyFactory.getInstance(ALGORITHM_RSA).generatePrivate(privateKeySpec)

                    val encodedPubK = pub
                    val decodedPubK = Base64.decode(encodedPubK, 0)
                    val publicKeySpec = X509EncodedKeySpec(decodedPubK)
                    val publicKeyFactory: PublicKey =
                        KeyFactory.getInstance(ALGORITHM_RSA).generatePublic(publicKeySpec)

                    return KeyPair(publicKeyFactory, privateKeyFactory)
                }
            }
        } catch (e: Exception) {
            log.w("SharedPreferences path:")
                .w(e.localizedMessage)
                .d(e.stackTrace.toString())
                .writeLog()
        }
        try {
            log.d("generateKey path")
            // generateKeys catches its own exceptions, so failure normally arrives here as a null
            // return.
            return generateKeys(context)
        } catch (e: Exception) {
            log.w("generateKey path:")
                .w(e.localizedMessage)
                .d(e.stackTrace.toString())
                .writeLog()
            return null
        }
    }
    
    /**
     * Each call repeats the whole getKeyPair lookup.
     */
    fun getPrivateKey(context: Context): PrivateKey? {
        return getKeyPair(context)?.private
    }

    fun getPublicKey(context: Context): PublicKey? {
        return getKeyPair(context)?.public
    }

    /**
     * Returns null when the pair or its public half is null, when either encryption fails, or on
     * any exception.
     */
    fun getDeviceSecuredKeys(parKey: KeyPair?, publicKeyServerString: String): KeyExchange? {
        val log = Log("$TAG#getDeviceSecuredKeys")

        return try {
            val publicKeyServer = cleanKey(publicKeyServerString)

            val publicKeyDevice = if (parKey != null) parKey.public else null
            val privateKeyDevice = if (parKey != null) parKey.private else null

            // 32 hex characters Base64-decode to 32 × 6 / 8 = 24 bytes; no padding is needed
            // because 32 is a multiple of 4.
            val stringAESkey = getRandomString(32)
            val randomAESKey = Base64.decode(stringAESkey, 0)

            this.keyByteArray = randomAESKey

            var deviceKey: String? = null
            var serverKey: String? = null

            if(randomAESKey != null) {
                val subPublicKeyDeviceEncrypted =
                    publicKeyDevice?.encoded?.let { encryptAES(randomAESKey, it) }
                deviceKey = subPublicKeyDeviceEncrypted?.let { Base64.encodeToString(it, 0) }

                val subAESkeyEncryptedByServerPublicKey =
                    encryptRSA(Base64.decode(publicKeyServer, 0), randomAESKey )
                serverKey = subAESkeyEncryptedByServerPublicKey?.let { Base64.encodeToString(it, 0) }
            }

            // A partial exchange is never returned; both parts must be present.
            if (deviceKey.isNullOrEmpty() || serverKey.isNullOrEmpty()) {
                null
            } else {
                KeyExchange(deviceKey, serverKey)
            }
        } catch (e: Exception) {
            log.e("exception getDeviceSecuredKeys: " + e.localizedMessage).e(e.stackTrace.toString()).writeLog()
            null
        }
    }

    /**
     * securedKey is an RSA-wrapped AES key and securedData is Base64 AES ciphertext; the result is
     * UTF-8 text or null.
     */
    fun decryptPush(
        parKeyPrivate: PrivateKey?,
        securedKey: String,
        securedData: String
    ): String? {
        val log = Log("$TAG#decryptPush")
        return try {
            // The elvis return leaves decryptPush itself, so the AES step is skipped when the key
            // cannot be unwrapped.
            val keyByte = decryptPushRSA(
                parKeyPrivate,
                securedKey
            ) ?: return null

            val decodedData = Base64.decode(securedData, 0)

            val securedDataDecripted = decryptAES(
                keyByte, decodedData
            )
            // A null from decryptAES passes through as null.
            securedDataDecripted?.toString(Charsets.UTF_8)
        } catch (e: Exception) {
            log.e("decryptPush:  " + e.localizedMessage).e(e.stackTrace.toString()).writeLog()
            null
        }
    }

    companion object{
        private const val TAG = "[IND]SecretDataUtils"
    }
}
