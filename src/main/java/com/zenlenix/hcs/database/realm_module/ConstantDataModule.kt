/*
 * Declares a Realm schema module that groups seven model classes, so a Realm configuration built
 * with this module stores only these classes.
 */
package com.zenlenix.hcs.database.realm_module

import com.zenlenix.hcs.database.realm_obj.CompanyIdRealmObj
import com.zenlenix.hcs.database.realm_obj.ContainerInfoRealmObj
import com.zenlenix.hcs.database.realm_obj.ContainerNumberRealmObj
import com.zenlenix.hcs.database.realm_obj.GeofenceRealmObj
import com.zenlenix.hcs.database.realm_obj.JobAlarmRealmObj
import com.zenlenix.hcs.database.realm_obj.JobContainerRealmObj
import com.zenlenix.hcs.database.realm_obj.PhoneCodeReamObj
import io.realm.annotations.RealmModule

/**
 * With allClasses set to false, only the listed classes join the schema, and a model class left
 * out of this list cannot be stored in a Realm opened with this module.
 */
@RealmModule(allClasses = false, classes = [
    PhoneCodeReamObj::class,
    CompanyIdRealmObj::class,
    JobAlarmRealmObj::class,
    JobContainerRealmObj::class,
    ContainerInfoRealmObj::class,
    ContainerNumberRealmObj::class,
    GeofenceRealmObj::class])
class ConstantDataModule
