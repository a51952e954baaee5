package app.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import io.zenlenix.thailand.dms.prod.R

/**
 * Strong biometrics (fingerprint, face) through androidx.biometric: whether the device can use
 * them, enrolment, and a prompt that unlocks a keystore cipher.
 */
object BiometricHelper {

    private fun status(context: Context): Int =
        BiometricManager.from(context).canAuthenticate(BIOMETRIC_STRONG)

    /**
     * True when the device has the hardware and at least one biometric is enrolled.
     */
    fun isBiometricAvailable(context: Context): Boolean =
        status(context) == BiometricManager.BIOMETRIC_SUCCESS

    /**
     * True when the hardware is present and usable, enrolled or not.
     */
    fun isHardwareAvailable(context: Context): Boolean =
        when (status(context)) {
            BiometricManager.BIOMETRIC_SUCCESS,
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> true
            else -> false
        }

    fun hasEnrolledBiometric(context: Context): Boolean =
        status(context) == BiometricManager.BIOMETRIC_SUCCESS

    /**
     * Opens the system screen where the user enrols a biometric (the security settings before
     * Android 11).
     */
    fun requestEnrollment(activity: Activity) {
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent(Settings.ACTION_BIOMETRIC_ENROLL)
                .putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED, BIOMETRIC_STRONG)
        } else {
            Intent(Settings.ACTION_SECURITY_SETTINGS)
        }
        activity.startActivity(intent)
    }

    /**
     * Shows the biometric prompt; on success the result carries the cipher of cryptoObject,
     * unlocked for one use.
     */
    fun authenticate(
        activity: FragmentActivity,
        callback: BiometricCallback,
        cryptoObject: BiometricPrompt.CryptoObject
    ) {
        val prompt = BiometricPrompt(
            activity,
            ContextCompat.getMainExecutor(activity),
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    callback.onAuthenticationSucceeded(result)
                }

                override fun onAuthenticationFailed() {
                    callback.onAuthenticationFailed()
                }

                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    callback.onAuthenticationError(errorCode, errString.toString())
                }
            })
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(activity.getString(R.string.setting_biometric_confrim_title))
            .setNegativeButtonText(activity.getString(R.string.action_cancel))
            .setAllowedAuthenticators(BIOMETRIC_STRONG)
            .build()
        prompt.authenticate(promptInfo, cryptoObject)
    }
}
