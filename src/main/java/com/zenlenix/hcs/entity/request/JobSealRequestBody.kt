/*
 * Pairs a seal number with the job and container ids it belongs to.
 */
package com.zenlenix.hcs.entity.request

class JobSealRequestBody(
    val jobId:Int,
   val containerId:Int,
    val sealNumber:String
)
