/*
 * Realm model pairing an indexed, non-unique integer id with a code.
 */
package com.zenlenix.hcs.database.realm_obj

import io.realm.RealmObject
import io.realm.annotations.Index

open class CompanyIdRealmObj(
    @Index
    var id:Int=0,
    var code:String="",
):RealmObject() {

}
