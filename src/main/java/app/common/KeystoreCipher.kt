/*
 * Encrypts and decrypts UTF-8 strings with AES-GCM, using one 256-bit key kept in the Android
 * Keystore under a fixed alias and created on first use. Callers obtain a cipher from
 * createEncryptCipher or createDecryptCipher and pass it to encrypt or decrypt. The IV chosen
 * during encryption travels in the returned EncryptedMessage and must be given back to
 * createDecryptCipher.
 */
package app.common

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties

import com.zenlenix.hcs.entity.EncryptedMessage

import java.nio.charset.Charset
import java.security.KeyStore

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

object KeystoreCipher {
    /**
     * The Android Keystore is loaded with null because it takes no input stream. An existing key
     * under the alias is reused, so every cipher shares one key.
     */
    private fun getOrCreateKey(keyName: String): SecretKey {
        val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE).apply {
            load(null)
        }

        keyStore.getKey(keyName, null)?.let { return it as SecretKey }

        val paramsBuilder = KeyGenParameterSpec.Builder(
            keyName,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        ).apply {
            setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            setKeySize(256)
        }
        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE)
        keyGenerator.init(paramsBuilder.build())
        return keyGenerator.generateKey()
    }

    private fun newAesGcmCipher(): Cipher {
        val transformation: String = KeystoreCipher.AES_MODE
        return Cipher.getInstance(transformation)
    }

    fun createEncryptCipher(): Cipher {
        return newAesGcmCipher().apply {
            init(Cipher.ENCRYPT_MODE, getOrCreateKey(KeystoreCipher.keyName))
        }
    }

    /**
     * The initialVector must be the cipher.iv recorded at encryption. The 128-bit tag length must
     * match the one used when encrypting.
     */
    fun createDecryptCipher(initialVector: ByteArray): Cipher {
        return newAesGcmCipher().apply {
            init(Cipher.DECRYPT_MODE, getOrCreateKey(KeystoreCipher.keyName), GCMParameterSpec(128, initialVector))
        }
    }

    /**
     * The password plays no part in the encryption; it is only stored alongside the ciphertext and
     * IV.
     */
    fun encrypt(plaintext: String, cipher: Cipher, password: String): EncryptedMessage {
        val cipherBytes = cipher.doFinal(plaintext.toByteArray(Charset.forName("UTF-8")))
        return EncryptedMessage(cipherBytes, cipher.iv, password)
    }

    /**
     * The GCM tag is verified here, and a wrong IV or altered ciphertext makes doFinal throw
     * instead of returning text.
     */
    fun decrypt(ciphertext: ByteArray, cipher: Cipher): String {
        return cipher.doFinal(ciphertext).toString(Charset.forName("UTF-8"))
    }

    private const val ANDROID_KEYSTORE = "AndroidKeyStore"
    private const val AES_MODE = "${KeyProperties.KEY_ALGORITHM_AES}/${KeyProperties.BLOCK_MODE_GCM}/${KeyProperties.ENCRYPTION_PADDING_NONE}"
    private const val keyName = "Y0UR\$3CR3TK3YN@M3"
}
