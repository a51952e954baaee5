package com.zenlenix.hcs.entity

/**
 * The ids of the jobs whose geofences are registered; stored in the user prefs as JSON.
 */
data class CurrentJobIDs(val ids: List<Int>)
