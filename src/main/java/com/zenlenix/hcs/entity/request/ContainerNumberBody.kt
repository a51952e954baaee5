/*
 * Groups job and container ids with a container number, company id and device and app version
 * strings, all required.
 */
package com.zenlenix.hcs.entity.request

class ContainerNumberBody(
    val jobId:Int,
    val containerId:Int,
    val containerNumber:String,
    val companyId:String,
    val mobileOSVersion:String,
    val mobileType:String,
    val appVersion:String
)
