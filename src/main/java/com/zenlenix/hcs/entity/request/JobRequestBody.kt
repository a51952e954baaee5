/*
 * Wraps a single job id in an object of its own.
 */
package com.zenlenix.hcs.entity.request

class JobRequestBody(val jobId: Int)
