/*
 * Data class of an id, a name and a creation-time string, compared by value.
 */
package com.zenlenix.hcs.entity.request

data class EPodEntity(
    val id:Int,
    val name:String,
    val createdOn:String
)
