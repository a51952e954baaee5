/*
 * Wraps monthly trip form history with a message and success flag, which defaults to false.
 */
package com.zenlenix.hcs.entity

class MonthlyHistoryResponse (
    var success: Boolean? = false,
    var message: String,
    var tripForms: List<MonthlyHistory>,
)
