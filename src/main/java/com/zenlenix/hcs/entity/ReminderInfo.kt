/*
 * Pairs a non-null integer job id with a non-null reference code.
 */
package com.zenlenix.hcs.entity

data class ReminderInfo(
    val jobId: Int,
    val referenceCode : String
)
