/*
 * Holds a key, an IV and an encrypted message as nullable values, with reset and clear.
 */
package app.network

import com.zenlenix.hcs.entity.EncryptedMessage

interface SecureStore {
    fun setKey(key: String)
    val key: String?
    fun setIv(iv: String)
    val iv: String?
    fun setMessage(message: EncryptedMessage)
    fun getMessage(): EncryptedMessage?
    fun reset()
    fun clear()
}
