/*
 * Wraps a list of job entities and exposes it as the read-only jobs property.
 */
package com.zenlenix.hcs.entity

class NewJobListEntiy(jobs: List<NewJobEntity>) {
    val jobs = jobs
}
