/*
 * Realm model of a container on a job, holding its number, seal, trailer and tare weight, plus
 * flags for which of these values the driver must report.
 */
package com.zenlenix.hcs.database.realm_obj

import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey

/**
 * Realm fills jobInfo with each JobContainerRealmObj whose containerInfoList holds this object, so
 * it is read-only and follows those lists.
 */
open class ContainerNumberRealmObj(
    @PrimaryKey
    var id:String?=null,
    var jobId:Int=0,

    var containerNumber:String?="",
    var containerTypeAndSizeId:Int=0,
    var containerTypeAndSize:String?="",
    var sealNumber:String?="",
    var trailerNo:String?="",
    var tareWeight:String?="",
    var isDriverToReportTareWeight:Boolean=false,
    var isDriverToReportSealNumber:Boolean=false,
    var isDriverToReportContainerNumber:Boolean=false,
    var isDriverToReportTrailer:Boolean=false,
    var containerContentType:Int?=null,

    @LinkingObjects("containerInfoList")
    private val jobInfo: RealmResults<JobContainerRealmObj>?=null
):RealmObject()
