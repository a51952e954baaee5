/*
 * Stores an encrypted message and two strings in the injected credentials SharedPreferences to
 * implement SecureStore. The message is written as Gson JSON under one key, and key and iv are
 * plain strings under two other keys. reset drops only the message and clear drops only the two
 * strings, so emptying the store needs both calls. Every write uses apply, so the in-memory value
 * changes at once and the disk write happens later.
 */
package app.driver

import android.content.SharedPreferences
import app.network.SecureStore
import com.google.gson.Gson
import com.zenlenix.hcs.entity.EncryptedMessage
import javax.inject.Inject
import javax.inject.Named

internal class CredentialsStore @Inject constructor(@Named("pref_credentials") private val credentialsPrefs: SharedPreferences) : SecureStore {

    companion object {
        private const val KEY_CIPHER_WRAPPER = "CIPHER_WRAPPER"
        private const val KEY_IV = "KEY_NEW_API_REFRESH_TOKEN"
        private const val KEY_TOKEN = "KEY_NEW_API_ACCESS_TOKEN "
    }

    override fun getMessage(): EncryptedMessage? {
        val message = credentialsPrefs.getString(KEY_CIPHER_WRAPPER, null)
        // Returns null when nothing is stored, for example after reset; if the stored text is not
        // JSON that Gson can parse, fromJson throws instead.
        return if (message != null) Gson().fromJson(message, EncryptedMessage::class.java) else null
    }

    override fun setMessage(encryptedMessage: EncryptedMessage) {
        Gson().toJson(encryptedMessage)
                ?.let {
                    credentialsPrefs.edit()
                            .putString(KEY_CIPHER_WRAPPER, it)
                            .apply()
                }
    }

    override val key: String?
        get() = credentialsPrefs.getString(KEY_TOKEN, null)

    /**
     * Unlike key, an absent value reads as the string "refresh" rather than null, and this
     * includes the state after clear.
     */
    override val iv: String?
        get() = credentialsPrefs.getString(KEY_IV, "refresh")

    override fun setKey(accessToken: String) {
        credentialsPrefs.edit().putString(KEY_TOKEN, accessToken).apply()
    }

    override fun setIv(refreshToken: String) {
        credentialsPrefs.edit().putString(KEY_IV, refreshToken).apply()
    }

    /**
     * reset removes only the message; clear removes both tokens.
     */
    override fun reset() {
        credentialsPrefs.edit().remove(KEY_CIPHER_WRAPPER).apply()
    }

    override fun clear() {
        credentialsPrefs.edit().remove(KEY_TOKEN).remove(KEY_IV).apply()

    }


}
