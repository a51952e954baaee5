/*
 * Immutable pair of a numeric version code and an update flag.
 */
package com.zenlenix.hcs.entity

data class AppVersion(val versionCode: Long, val isUpdate: Boolean)
