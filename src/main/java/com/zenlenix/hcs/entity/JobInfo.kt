/*
 * Mutable holder for two container slots, each with a type id, container number and seal number.
 */
package com.zenlenix.hcs.entity

class JobInfo(
        var containerType1Id: Int,
        var containerType2Id: Int,
        var containerNo1: String?,
        var containerNo2: String?,
        var sealNo1: String?,
        var sealNo2: String?
)
