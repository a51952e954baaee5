/*
 * Wraps a single non-null NewJobEntity under the property job.
 */
package com.zenlenix.hcs.entity

class JobDetailEntity(
        val job: NewJobEntity
)
