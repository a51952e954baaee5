/*
 * Holds a job's id, reference code and string status, plus its start time and two alarm times, all
 * nullable.
 */
package com.zenlenix.hcs.entity

import io.realm.internal.Keep

@Keep
class JobAlarmEntity(
        val jobId: Int?,
        val referenceCode: String?,
        val jobStatus: String?,
        val startedTime: Long?,
        val firstAlarmTime: Long?,
        val secondAlarmTime: Long?
)
