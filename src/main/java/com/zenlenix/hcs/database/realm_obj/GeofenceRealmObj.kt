/*
 * Realm model keyed by an integer id, holding a reference code, a job status and an arrival flag.
 */
package com.zenlenix.hcs.database.realm_obj

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class GeofenceRealmObj(
    @PrimaryKey
    var id:Int=0,
    var referenceCode:String?=null,
    var jobStatus:Int=0,
    var isArrivedFrom:Boolean=false)
    :RealmObject()
