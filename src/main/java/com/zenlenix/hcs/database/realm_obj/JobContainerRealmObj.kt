/*
 * Realm record linking one job to its container entries, with jobId as primary key, so Realm
 * stores one record per job.
 */
package com.zenlenix.hcs.database.realm_obj

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class JobContainerRealmObj(
    @PrimaryKey var jobId: Int = 0,
    var containerInfoList: RealmList<ContainerNumberRealmObj> = RealmList(),
    var updateStatus: Boolean = true,
    var isDriverToReport: Boolean = false
) : RealmObject()
