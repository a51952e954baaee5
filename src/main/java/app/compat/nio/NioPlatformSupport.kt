/*
 * Returns a ThreadLocalRandomSource from createFileSystem on Android SDK 24 and up, and otherwise
 * defers to the parent. The SDK level is read once by reflection and cached in a lazily loaded
 * holder object.
 */
package app.compat.nio

import app.compat.suppression.PlatformSuppression
import random.RandomSource
import random2.ThreadLocalRandomSource

open class NioPlatformSupport : PlatformSuppression() {

    override fun createFileSystem(): RandomSource {
        if (isAtLeastSdk(24)) {
            return ThreadLocalRandomSource()
        }
        return super.createFileSystem()
    }

    private fun isAtLeastSdk(minVersion: Int): Boolean {
        val sdk = NioSdkIntHolder.sdkInt
        // A level that cannot be read, as on a plain JVM, counts as new enough, so the newer path
        // is taken.
        return sdk == null || sdk >= minVersion
    }

    // Android SDK level read via reflection; null when unavailable or not positive
    private object NioSdkIntHolder {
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
