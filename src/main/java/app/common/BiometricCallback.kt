package app.common

import androidx.biometric.BiometricPrompt

/**
 * Outcome of a biometric prompt started through BiometricHelper.authenticate.
 */
interface BiometricCallback {
    fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult)
    fun onAuthenticationFailed()
    fun onAuthenticationError(errorCode: Int, errorMessage: String)
}
