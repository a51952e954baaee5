/*
 * Pairs per-platform release details with a message and a success flag; every field is nullable
 * and mutable.
 */
package com.zenlenix.hcs.entity

data class ReleasedAppVersionCode(
        var android: Android?,
        var ios: Ios?,
        var message: String?,
        var success: Boolean?
) {
    /**
     * Android and Ios have identical fields, all strings, so version codes compare as text unless
     * parsed first.
     */
    data class Android(
            var versionCode: String?,
            var versionDate: String?,
            var versionName: String?,
            var versionRequireUpdate: String?
    )

    data class Ios(
            var versionCode: String?,
            var versionDate: String?,
            var versionName: String?,
            var versionRequireUpdate: String?
    )
}
