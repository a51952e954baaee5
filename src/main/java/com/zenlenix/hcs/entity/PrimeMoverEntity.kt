/*
 * Holds one nullable prime mover number; its constructor argument has a default.
 */
package com.zenlenix.hcs.entity

data class PrimeMoverEntity(
    val primeMoverNo : String? = ""
)
