/*
 * Runtime exception that wraps a cause and privately keeps the nullable Retrofit response and the
 * Retrofit instance.
 */
package com.zenlenix.hcs.retrofit.exception

import retrofit2.Response
import retrofit2.Retrofit

class KnownServerException(
    message: String,
    cause: Throwable,
    private val response: Response<*>?,
    private val retrofit: Retrofit
) : RuntimeException(message, cause)
