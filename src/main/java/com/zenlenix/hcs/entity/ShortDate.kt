package com.zenlenix.hcs.entity

import java.util.Date

/**
 * A calendar date without a time of day; the server writes it as yyyy-MM-dd.
 */
class ShortDate(time: Long) : Date(time)
