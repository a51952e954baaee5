/*
 * Request body naming a container number for one job's container.
 */
package com.zenlenix.hcs.entity.request

class JobContainerRequestBody(
   val jobId:Int,
   val containerId:Int,
   val containerNumber:String
)
