/*
 * Two flags, broadcast and acknowledged, both false unless given.
 */
package com.zenlenix.hcs.entity

data class BroadcastInfo(
    val isBroadcast: Boolean = false,
    val isAcknowledged: Boolean = false
)
