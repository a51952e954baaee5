/*
 * Read-only service request of eight nullable strings with no defaults, so callers must pass every
 * one.
 */
package com.zenlenix.hcs.entity

class ServiceReqEntity(
    val message: String?,
    val name: String?,
    val serviceType: String?,
    val title: String?,
    val remark: String?,
    val driverName: String?,
    val vehicleNo: String?,
    val location: String?
)
