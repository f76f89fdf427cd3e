/*
 * Manages the device's RSA key pair and a hybrid RSA/AES exchange with a server. getKeyPair looks
 * for the pair in the Android keystore, then in Base64 form in CorePreferenceUtils, and only then
 * calls generateKeys. generateKeys creates the pair inside the keystore on API 23 and above, or in
 * software below that, where it also writes the pair to preferences. getDeviceSecuredKeys sends
 * the device public key wrapped in a fresh AES key, which is itself RSA-encrypted with the server
 * key, and decryptPush runs the reverse path for incoming messages. Every crypto helper catches
 * its exceptions, logs them and returns null.
 */
package com.oblazo.android.commons.utils

import android.content.Context
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64

import com.oblazo.android.commons.models.KeyExchange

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

class SecretDataUtils {
    companion object {
        private const val TAG = "[IND]SecretDataUtils"
    }

    /**
     * generateKeys creates the pair through this provider name and getKeyPair loads it through the
     * same name, so the two must match.
     */
    private val ANDROID_KEYSTORE: String = "AndroidKeyStore"
    /**
     * The keystore pair is created and looked up under this alias. If generateKeys and getKeyPair
     * disagree on it, the lookup misses and a new pair is generated every time.
     */
    private val KEYALIAS: String = "KEYALIAS"
    private val ALGORITHM_RSA: String = "RSA"
    /**
     * Both encryptRSA and decryptPushRSA use this transformation. The keystore pair only allows
     * OAEP padding, so decryption with the keystore private key needs this same transformation.
     */
    private val ALGORITHM_RSA_PADDING_OAEP: String = "RSA/ECB/OAEPPadding"
    private val ALGORITHM_AES: String = "AES"
    /**
     * encryptAES and decryptAES share this transformation, so both sides pad and unpad the same
     * way.
     */
    private val ALGORITHM_AES_PADDING: String = "AES/ECB/PKCS7Padding"
    /**
     * Holds the random AES key from the latest getDeviceSecuredKeys call. Each call overwrites it.
     */
    private var keyByteArray:ByteArray? = null

    /**
     * Returns the new pair, or null if anything in generation throws.
     */
    private fun generateKeys(context: Context): KeyPair? {
        var keyPair: KeyPair? = null
        var mGenerator: KeyPairGenerator
        try {
            var start = Calendar.getInstance()
            var end = Calendar.getInstance()
            end.add(Calendar.YEAR, 1)
            // On API 23 and above the key material stays inside the Android keystore and is not
            // written to preferences. getKeyPair later finds it through the keystore branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, ANDROID_KEYSTORE)

                val builder = KeyGenParameterSpec
                        .Builder(
                                KEYALIAS,
                                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                        )
                builder.apply {
                    // The OAEP digest a cipher uses with this key must be one of these authorized
                    // digests, or cipher init fails.
                    setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA1)
                    setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                    setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                    // With a 2048-bit modulus, each RSA ciphertext is 256 bytes.
                    setKeySize(2048)
                }

                mGenerator.initialize(builder.build())

                keyPair = mGenerator.genKeyPair()
            } else {
                // Below API 23 the pair is made in software and persisted through setKeyPair, so
                // later calls recover it through the preferences branch of getKeyPair.
                mGenerator = KeyPairGenerator.getInstance(ALGORITHM_RSA)
                mGenerator.initialize(2048, SecureRandom())
                keyPair = mGenerator.genKeyPair()
                setKeyPair(context, keyPair)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            keyPair = null
        }
        return keyPair
    }

    /**
     * Set the key pair into preference-utils
     * @param context Context
     * @param parKey KeyPair?
     *
     */
    private fun setKeyPair(context: Context, parKey: KeyPair?) {
        // The private key is stored in its PKCS#8 encoding and the public key in its X.509
        // encoding, which are the specs getKeyPair uses to rebuild them. A null pair or null half
        // is skipped.
        parKey?.private?.let {
            CorePreferenceUtils.setPrivateKey(context, Base64.encodeToString(it.encoded, Base64.DEFAULT))
        }

        parKey?.public?.let {
            CorePreferenceUtils.setPublicKey(context, Base64.encodeToString(it.encoded, Base64.DEFAULT))
        }
    }

    /**
     * Decrypt a message from a push using a local private key.
     * @param privateKey PrivateKey?
     * @param securedKey String
     * @return ByteArray?
     */
    private fun decryptPushRSA(privateKey: PrivateKey?, securedKey: String): ByteArray? {
        // Base64-decodes securedKey and RSA-decrypts it with the private key. It returns null,
        // after logging, when the key is null, the Base64 is malformed or the OAEP check fails.
        val TAG = "[IND]SecretDataUtils#decryptPushRSA"
        val log = Log(TAG)
        var result: ByteArray? = null

        try {
            val cipher = Cipher.getInstance(ALGORITHM_RSA_PADDING_OAEP)
            cipher.init(Cipher.PRIVATE_KEY, privateKey)
            val encryptedData = cipher.doFinal(Base64.decode(securedKey, Base64.DEFAULT))
            result = encryptedData
        } catch (e: Exception) {
            log.e("decryptPushRSA: " + e.localizedMessage).e(e.stackTrace.toString()).writeLog()
        }
        return result
    }

    /**
     * Encrypt a message using a external server public key.
     * @param publicKey ByteArray
     * @param plainText ByteArray
     * @return ByteArray?
     */
    private fun encryptRSA(publicKey: ByteArray, plainText: ByteArray): ByteArray? {
        val TAG = "[IND]SecretDataUtils#encryptRSA"
        val log = Log(TAG)
        var result: ByteArray? = null

        try {

            // The publicKey bytes must be a DER X.509 SubjectPublicKeyInfo. A parse failure is
            // logged and yields null. The local publicKey shadows the parameter from here on.
            val keyFactory: KeyFactory = KeyFactory.getInstance(ALGORITHM_RSA)
            val keySpec = X509EncodedKeySpec(publicKey)
            val publicKey: PublicKey = keyFactory.generatePublic(keySpec)

            val cipher = Cipher.getInstance(ALGORITHM_RSA_PADDING_OAEP)
            cipher.init(Cipher.PUBLIC_KEY, publicKey)
            // RSA encrypts only one short block, which is enough for the 24-byte AES key that
            // getDeviceSecuredKeys passes in.
            val encryptedData = cipher.doFinal(plainText)
            result = encryptedData
        } catch (e: Exception) {
            log.e("encryptRSA: " + e.localizedMessage).e(e.stackTrace.toString()).writeLog()
        }
        return result
    }

    /**
     * Encrypt a message using a random AES Key.
     * @param randomAESKey ByteArray
     * @param plainText ByteArray?
     * @return ByteArray?
     */
    private fun encryptAES(randomAESKey: ByteArray, plainText: ByteArray): ByteArray? {
        val TAG = "[IND]SecretDataUtils#encryptAES"
        val log = Log(TAG)
        var result: ByteArray? = null

        try {
            // The key length picks the AES variant: 16, 24 or 32 bytes. Any other length fails at
            // init and the method returns null.
            val aesKey = SecretKeySpec(randomAESKey, ALGORITHM_AES)
            val cipher = Cipher.getInstance(ALGORITHM_AES_PADDING)
            cipher.init(Cipher.ENCRYPT_MODE, aesKey)
            // PKCS7 padding rounds the output up to the next multiple of 16. For example, a
            // 294-byte X.509 RSA-2048 public key (18*16 + 6) encrypts to 304 bytes.
            val encrypted = cipher.doFinal(plainText)
            result = encrypted
        } catch (e: Exception) {
            log.e("encryptAES: " + e.localizedMessage).e(e.stackTrace.toString()).writeLog()
        }
        return result
    }


    /**
     * decrypt a message using a random AES Key.
     * @param randomAESKey ByteArray
     * @param encryptedText ByteArray?
     * @return ByteArray?
     */
    private fun decryptAES(randomAESKey: ByteArray, encryptedText: ByteArray): ByteArray? {
        val TAG = "[IND]SecretDataUtils#decryptAES"
        val log = Log(TAG)
        var result: ByteArray? = null
        try {
            val aesKey = SecretKeySpec(randomAESKey, ALGORITHM_AES)
            val cipher = Cipher.getInstance(ALGORITHM_AES_PADDING)
            cipher.init(Cipher.DECRYPT_MODE, aesKey)
            // A wrong key or damaged ciphertext usually fails the padding check, which is logged
            // and gives null.
            val decrypted = cipher.doFinal(encryptedText)
            result =  decrypted
        } catch (e: Exception) {
            log.e("decryptAES: " + e.localizedMessage).e(e.stackTrace.toString()).writeLog()
        }
        return result
    }

    /**
     * Each character is drawn uniformly by SecureRandom from the 16 listed characters. For
     * example, a size of 32 gives a 32-character string.
     */
    private fun getRandomString(sizeOfRandomString: Int): String{
        var sb = StringBuilder(sizeOfRandomString)
        val ALLOWED_CHARACTERS = "0123456789ABCDEF"
        var random = SecureRandom()
        for ( i in 0 until sizeOfRandomString){
            sb.append(ALLOWED_CHARACTERS[random.nextInt(ALLOWED_CHARACTERS.length)])
        }
        return sb.toString()
    }

    /**
     * Strips the PEM header and footer lines and the CR/LF characters, leaving the bare Base64
     * body for Base64.decode. Input without the markers only loses its line breaks.
     */
    fun cleanKey(key: String): String {
        var cleanKey = key.replace("-----BEGIN PUBLIC KEY-----","")
        cleanKey = cleanKey.replace("-----END PUBLIC KEY-----","")
        cleanKey = cleanKey.replace("\r","")
        cleanKey = cleanKey.replace("\n","")
        return cleanKey
    }

    /**
     * Return the public and private keys
     * @param context Context instance
     * @return KeyPair KeyPair instance
     */
    fun getKeyPair(context: Context): KeyPair?{
        var userPrivateKey: PrivateKey? = null
        var userPublicKey: PublicKey? = null
        var keyPair:KeyPair? = null
        var log = Log("[IND]SecretDataUtils#getKeyPair",context)

        // Premier caz in cazul in care au fost stocate deja certificates in keystore
        try{
            val keyStore: KeyStore? = KeyStore.getInstance(ANDROID_KEYSTORE)
            if(keyStore != null){
                log.d("generateKey path")
                // An AndroidKeyStore instance must be loaded before any alias can be read.
                keyStore.load(null, null)
                // getKey returns null when the alias is absent. The is-PrivateKey check below then
                // fails and control falls through to the preferences branch.
                val privateKey = keyStore.getKey(KEYALIAS, null)
                val x = keyStore.getCertificate(KEYALIAS)
                val publicKey = x?.publicKey

                if(privateKey is PrivateKey && publicKey != null){
                    keyPair = KeyPair(publicKey, privateKey)
                    return keyPair
                }
            }
        }catch (e:Exception){
            log.w("KeyPair path:").w(e.localizedMessage).d(e.stackTrace.toString()).writeLog()
        }

        // urmatorul caz, in cazul in care se pot obtine din preferintele shared prefs ale telefonului
        try{
            // Both stored strings must be present. A Base64 or key-spec failure is logged and
            // falls through to generation.
            if (CorePreferenceUtils.getPrivateKey(context) != null && CorePreferenceUtils.getPublicKey(context) != null) {
                log.d("SharedPreferences path")
                val privateKeyStored = CorePreferenceUtils.getPrivateKey(context)
                val keyPrivate: ByteArray = Base64.decode(privateKeyStored, Base64.DEFAULT)
                // Setez private key
                val privateKeySpec = PKCS8EncodedKeySpec(keyPrivate)
                userPrivateKey = KeyFactory.getInstance(ALGORITHM_RSA).generatePrivate(privateKeySpec)
                // Setez public key
                val publicKeyStored = CorePreferenceUtils.getPublicKey(context)
                val basePublic: ByteArray = Base64.decode(publicKeyStored, Base64.DEFAULT)
                val publicKeySpec = X509EncodedKeySpec(basePublic)
                userPublicKey = KeyFactory.getInstance(ALGORITHM_RSA).generatePublic(publicKeySpec)

                keyPair = KeyPair(userPublicKey, userPrivateKey)
                return keyPair
            }
        }catch (e:Exception){
            log.w("SharedPreferences path:").w(e.localizedMessage).d(e.stackTrace.toString()).writeLog()
        }

        // Urmatorul caz, genereaza pentru prima data pereche de chei
        try{
            log.d("generateKey path")
            // generateKeys returns null rather than throwing on its own failures, so a null here
            // means no pair could be produced.
            keyPair = generateKeys(context)
            return keyPair
        }catch (e:Exception){
            log.w("generateKey path:").w(e.localizedMessage).d(e.stackTrace.toString()).writeLog()
        }

        return keyPair
    }

    /**
     * Each call runs the whole getKeyPair lookup. Once a pair exists, repeat calls return the same
     * stored keys.
     */
    fun getPrivateKey(context: Context): PrivateKey? {
        return getKeyPair(context)?.private
    }

    /**
     * Has the same lookup cost as getPrivateKey. Calling both means two full lookups.
     */
    fun getPublicKey(context: Context):PublicKey?{
        return getKeyPair(context)?.public
    }

    /**
     * Return the encrypted pair of keys
     * @param parKey KeyPair of the device
     * @param publicKeyServerString public key of the server
     * @return KeyExchange KeyExchange instance
     */
    fun getDeviceSecuredKeys(parKey: KeyPair?, publicKeyServerString: String): KeyExchange?{
        val TAG = "[IND]SecretDataUtils#getDeviceSecuredKeys"
        var log = Log(TAG)
        var result: KeyExchange? = null
        try {
            val publicKeyServerClean = cleanKey(publicKeyServerString)
            val publicKey = parKey?.public
            val privateKey = parKey?.private

            // The 32 random characters are all valid Base64, so decoding them yields 24 bytes (32
            // / 4 * 3), an AES-192 key.
            val randomKey = Base64.decode(getRandomString(32), Base64.DEFAULT)
            keyByteArray = randomKey

            // AES-encrypts the X.509 bytes of the device public key. This is null when parKey or
            // its public key is null.
            val publicKeyEncryptedAES = publicKey?.encoded?.let { encryptAES(randomKey, it) }
            val publicKeyEncryptedB64 = publicKeyEncryptedAES?.let { Base64.encodeToString(it, Base64.DEFAULT) }



            // The server key is PEM-cleaned and then decoded to the DER bytes that encryptRSA
            // expects.
            var serverPublicKeyDecoded = Base64.decode(publicKeyServerClean, Base64.DEFAULT)
            val aesKeyEncryptedRSA = encryptRSA(serverPublicKeyDecoded, randomKey)
            val aesKeyEncryptedB64 = aesKeyEncryptedRSA?.let { Base64.encodeToString(it, Base64.DEFAULT) }

            // A KeyExchange is built only when both encrypted parts exist. Otherwise the result
            // stays null.
            if(!publicKeyEncryptedB64.isNullOrEmpty() && !aesKeyEncryptedB64.isNullOrEmpty()) {
                result = KeyExchange(publicKeyEncryptedB64, aesKeyEncryptedB64)

            }
        } catch (e: Exception) {
            log.e("exception getDeviceSecuredKeys: " + e.localizedMessage).e(e.stackTrace.toString()).writeLog()
        }
        return result
    }

    /**
     * Decrypt a secured push using the private key.
     * @param parKeyPrivate PrivateKey?
     * @param securedKey String
     * @param securedData String
     * @return String
     */
    fun decryptPush(parKeyPrivate: PrivateKey?, securedKey: String, securedData: String): String? {
        val TAG = "[IND]SecretDataUtils#decryptPush"
        var result: String? = null

        var log = Log(TAG)

        try {
            // A null key returns early without another log entry, because decryptPushRSA has
            // already logged the cause.
            var key = decryptPushRSA(parKeyPrivate, securedKey)
            when(key){
                null -> {
                    return null
                }
            }

            // securedData is expected to be the Base64 text of the AES ciphertext. Malformed
            // Base64 throws here and is caught below.
            var message = Base64.decode(securedData, Base64.DEFAULT)

            val decryptedMessage = decryptAES(key, message)
            result = when(decryptedMessage){
                null -> {
                    return null
                }
                else -> String(decryptedMessage, Charsets.UTF_8)
            }

        }catch (e: Exception){
            // Any uncaught failure, such as bad Base64 in securedData, is logged and the method
            // returns null.
            log.e("decryptPush:  " + e.localizedMessage).e(e.stackTrace.toString()).writeLog()
        }
        return result
    }
}
