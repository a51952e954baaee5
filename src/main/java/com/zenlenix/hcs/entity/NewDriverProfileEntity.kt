/*
 * Carries a driver's profile: company, user, identity, vehicle, territory and shift data, plus a
 * success flag, a message and whether GPS location tracking is allowed. @Keep stops shrinking
 * tools from removing or renaming the class, so its field names stay as written.
 */
package com.zenlenix.hcs.entity

import androidx.annotation.Keep

/**
 * isOnShift is the only var field, so shift state can change after creation while every other
 * field stays fixed.
 */
@Keep
class NewDriverProfileEntity(
    val success: Boolean,
    val message: String?,
    val driverDetailId: String?,
    val role: String?,
    val userId: Long,
    val companyId: Int,
    val companyName: String?,
    val companyTypeId: Int,
    val companyType: String?,
    val companyUniqueEntityNumber: String?,
    val companyAddress: String?,
    val companyContactNumber: String?,
    val companyLogo: String?,
    val userName: String?,
    val fullName: String?,
    val phoneNumber: String?,
    val identityNumber: String?,
    val nationality: String?,
    val profileImage: String?,
    val primeMoverNo: String?,
    val trailerNo: String?,
    val primeMoverModel: String?,
    val primeMoverPayload: String?,
    val primeMoverDateAssigned: ShortDate?,
    var isOnShift: Boolean,
    val status: Boolean,
    val territoryId: Int,
    val territoryName: String?,
    val isAllowGPSLocationTracking: Boolean
)
