/*
 * Records one job container's numbers, seal, trailer and tare weight, plus flags for which of
 * these the driver must report.
 */
package com.zenlenix.hcs.entity

import io.realm.internal.Keep
import java.io.Serializable

/**
 * Implementing Serializable lets instances be written by Java serialization.
 */
@Keep
class ContainerNumberEntity(
    var id: String? = null,
    var jobId: Int = 0,
    var containerNumber: String? = "",
    var containerTypeAndSizeId: Int = 0,
    var containerTypeAndSize: String? = "",
    var sealNumber: String? = "",
    var trailerNo: String? = null,
    var tareWeight: String? = "",
    var isDriverToReportTareWeight: Boolean = false,
    var isDriverToReportSealNumber: Boolean = false,
    var isDriverToReportContainerNumber: Boolean = false,
    var isDriverToReportTrailer: Boolean = false,
    var containerContentType: Int? = null
) : Serializable
