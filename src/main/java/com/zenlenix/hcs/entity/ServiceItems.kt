/*
 * Service record with contact details; only the integer id is non-null, every text field nullable.
 */
package com.zenlenix.hcs.entity

data class ServiceItems(
    val id: Int,
    val name: String?,
    val serviceType: String?,
    val remark: String?,
    val contactName : String?,
    val contactOfficeNumber : String?,
    val address : String?,
    val email : String?
)
