/*
 * Realm model holding a start time and two alarm times for a job; jobId is indexed for lookups but
 * is not unique.
 */
package com.zenlenix.hcs.database.realm_obj

import io.realm.RealmObject
import io.realm.annotations.Index

open class JobAlarmRealmObj(
    @Index
    var jobId:Int=0,
    var referenceCode:String?=null,
    var jobStatus:String?=null,
    var startedTime:Long=0,
    var firstAlarmTime:Long=0,
    var secondAlarmTime:Long=0
):RealmObject()
