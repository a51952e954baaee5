/*
 * Pairs a job id with a trailer number string.
 */
package com.zenlenix.hcs.entity.request

class JobTrailerRequestBody(
    val jobId:Int,
    val trailerNumber:String
)
