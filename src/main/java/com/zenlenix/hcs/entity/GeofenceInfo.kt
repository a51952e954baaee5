/*
 * Data class with a job id, reference code, integer status and Boolean flag, all nullable.
 */
package com.zenlenix.hcs.entity

import io.realm.internal.Keep

@Keep
data class GeofenceInfo(
        val id: Int?,
        val referenceCode: String?,
        val jobStatus: Int?,
        val isArrivedFrom: Boolean?
)
