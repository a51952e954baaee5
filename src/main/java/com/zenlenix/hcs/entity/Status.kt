/*
 * Defines eleven fixed states, and declaration order sets each constant's ordinal value.
 */
package com.zenlenix.hcs.entity

enum class Status {
    LOADING, SUCCESS, ERROR , FAIL , SETPASSWORD ,SENT , BROADCAST ,ACKNOWLEDGED, STARTED, BROADCASTED ,ENDED

}
