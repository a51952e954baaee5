/*
 * Realm model of one container's details, keyed by a string id and tied to a job through jobId.
 */
package com.zenlenix.hcs.database.realm_obj

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class ContainerInfoRealmObj(
    @PrimaryKey
    var id:String?=null,
    var containerType:String?="",
    var containerNo:String?="",
    var sealNo:String?="",
    var tareWeight:String?="",
    var jobId:Int=0):RealmObject()
