/*
 * Realm record pairing a calling code with a country code, looked up by an indexed id.
 */
package com.zenlenix.hcs.database.realm_obj

import io.realm.RealmObject
import io.realm.annotations.Index

open class PhoneCodeReamObj(
        @Index var id: Int = 0,
        var callingCode: String = "",
        var countryCode: String = ""
) : RealmObject()
