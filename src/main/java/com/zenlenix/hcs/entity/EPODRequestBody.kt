/*
 * Holds a job id together with the url that goes with it.
 */
package com.zenlenix.hcs.entity

class EPODRequestBody(
    val jobId: Int,
    val url: String
)
