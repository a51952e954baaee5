/*
 * Pairs a trip form date with an amount, which defaults to zero.
 */
package com.zenlenix.hcs.entity

class MonthlyHistory(
    var tripFormDate: ShortDate?,
    var amount: Int = 0,
)
