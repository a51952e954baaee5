package com.zenlenix.hcs.view.activity

/**
 * Trailer check used when validating all input.
 */
internal fun JobDetailsActivity.validateTrailer(): Boolean = resolveTrailerShow(true)
