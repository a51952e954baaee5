package com.zenlenix.hcs.entity

/**
 * What KeystoreCipher.encrypt returns: the cipher text, the GCM iv it was made with and the
 * password it belongs to. Stored as Gson JSON by CredentialsStore.
 */
class EncryptedMessage(
    val ciphertext: ByteArray,
    val initializationVector: ByteArray,
    val password: String
)
