/*
 * Describes a container on a job; all fields have defaults, allowing no-argument construction.
 */
package com.zenlenix.hcs.entity

import io.realm.internal.Keep

@Keep
data class ContainerInfo(
    val id: String? = null,
    val containerType: String? = "",
    val containerNo: String? = "",
    val sealNo: String? = "",
    val tareWeight: String? = "",
    val jobId: Int = 0
)
