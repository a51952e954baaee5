/*
 * Pairs a total count with a list of ServiceEntity items.
 */
package com.zenlenix.hcs.entity

data class ServicesList(
    val totalCount: Int,
    val items: List<ServiceEntity>
)
