/*
 * Pairs a boolean status with a job id and, as a data class, compares by field values.
 */
package com.zenlenix.hcs.entity

data class ValidationEntity(
    val status: Boolean,
    val jobId: Int
)
