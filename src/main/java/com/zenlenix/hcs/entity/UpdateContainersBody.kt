/*
 * Collects container, trailer, seal, weight and content-type values for one job update, and most
 * fields fall back to defaults.
 */
package com.zenlenix.hcs.entity

/**
 * trailer1No, trailer2No and both content types have no default, so every constructor call must
 * pass them, even if only as null.
 */
data class UpdateContainersBody(
    val jobId: Int = 0,
    val isDoubleMount: Boolean = false,
    val container1TypeAndSize: Int = 0,
    val container1No: String? = "",
    val container2TypeAndSize: Int = 0,
    val container2No: String? = "",
    val trailer1No: String?,
    val trailer2No: String?,
    val seal1No: String? = "",
    val seal2No: String? = "",
    val tareWeight1: Int = 0,
    val tareWeight2: Int = 0,
    val isContainer1SuggestionFoundAndNotAccept: Boolean? = false,
    val isContainer2SuggestionFoundAndNotAccept: Boolean? = false,
    val container1ContentType: Int?,
    val container2ContentType: Int?
)
