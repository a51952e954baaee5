/*
 * Payload carrying Android and iOS version code, date, name and update requirement, each held as a
 * nullable string.
 */
package com.zenlenix.hcs.entity

data class AppVersionPusherEvent(
    var Android_VersionCode: String?,
    var Android_VersionDate: String?,
    var Android_VersionName: String?,
    var Android_VersionRequireUpdate: String?,
    var IOS_VersionCode: String?,
    var IOS_VersionDate: String?,
    var IOS_VersionName: String?,
    var IOS_VersionRequireUpdate: String?
)
