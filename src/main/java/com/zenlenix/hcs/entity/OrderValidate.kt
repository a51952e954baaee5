/*
 * Immutable value, compared by value, holding a job id, an isDouble flag and a sequence.
 */
package com.zenlenix.hcs.entity

data class OrderValidate(val jobId: Int, val isDouble: Boolean, val sequence: Int)
