/*
 * Wraps exactly one non-null ServiceItems record under the service field.
 */
package com.zenlenix.hcs.entity

data class ServiceEntity (
    val service :ServiceItems
)
