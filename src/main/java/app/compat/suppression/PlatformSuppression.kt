/*
 * Attaches a suppressed exception to its cause with Throwable.addSuppressed when the Android SDK
 * level is 19 or higher, and otherwise falls back to the parent's addSuppressed. The level is read
 * once by reflection and held in a private object.
 */
package app.compat.suppression

import platform.BasePlatform

open class PlatformSuppression : BasePlatform() {

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isAtLeastSdk(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    private fun isAtLeastSdk(minVersion: Int): Boolean {
        val sdk = PlatformSdkIntHolder.sdkInt
        // A null level passes the check.
        return sdk == null || sdk >= minVersion
    }

    // Android SDK level read via reflection; null when unavailable or not positive
    private object PlatformSdkIntHolder {
        @JvmField
        val sdkInt: Int? = try {
            val buildClass = Class.forName("android.os.Build\$VERSION")
            val field = buildClass.getField("SDK_INT")
            (field.get(null) as? Int)?.takeIf { it > 0 }
        } catch (_: Throwable) {
            null
        }
    }
}
