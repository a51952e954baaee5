/*
 * Every property has a default (id 0, empty container list, updateStatus true, isDriverToReport
 * false), so it constructs with no arguments.
 */
package com.zenlenix.hcs.entity

import io.realm.internal.Keep

@Keep
data class JobContainerInfo(
        val jobId: Int = 0,
        val containerInfo: List<ContainerNumberEntity> = emptyList(),
        val updateStatus: Boolean = true,
        val isDriverToReport: Boolean = false
)
