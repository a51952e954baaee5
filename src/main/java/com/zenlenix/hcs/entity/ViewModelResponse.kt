/*
 * Pairs a Status with nullable data and an optional Throwable, and the companion factories build
 * each kind of result.
 */
package com.zenlenix.hcs.entity

class ViewModelResponse<out T>(val status: Status, val data: T?, val error: Throwable? = null) {

    companion object {
        fun <T> successWithStatus(status: Status, data: T?): ViewModelResponse<T> =
            ViewModelResponse(status, data)

        fun <T> success(data: T?): ViewModelResponse<T> =
            ViewModelResponse(Status.SUCCESS, data)

        /**
         * Always sets Status.ERROR and null data, even when the error passed in is null.
         */
        fun <T> error(err: Throwable?): ViewModelResponse<T> =
            ViewModelResponse(Status.ERROR, null, err)
    }
}
