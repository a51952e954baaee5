package app.network

import com.zenlenix.hcs.entity.EncryptedMessage

interface SecureStore {
    fun setKey(key: String)
    fun getKey(): String
    fun setIv(iv: String)
    fun getIv(): String
    fun setMessage(message: EncryptedMessage)
    /**
     * Only getMessage is nullable; getKey and getIv must always return a String.
     */
    fun getMessage(): EncryptedMessage?
    fun reset()
    fun clear()
}
