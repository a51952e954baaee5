/*
 * Gathers the text and image fields for one document request, and every field may be null except
 * proofImages, which defaults to an empty list.
 */
package com.zenlenix.hcs.entity.request

import androidx.annotation.Keep

/**
 * Keep stops code shrinking from removing or renaming this class and its fields, so reflection
 * still sees them under these names.
 */
@Keep
class EpodBody (
    val fileName:String?,
    val companyName:String?,
    val companyAddress:String?,
    val companyContact:String?,
    val date:String?,
    val vehicleNumber:String?,
    val driverName:String?,
    val driverLocation:String?,
    val description:String?,
    val latitude:String?,
    val longitude:String?,
    val recipientName:String?,
    val companyLogo:String?,
    val mapImage:String?,
    val signatureImage:String?,
    val proofImages: List<String> = emptyList(),
    val language:String?,
    val companyUEN:String?)
