package com.zenlenix.hcs.entity

/**
 * One container type and size that a trip card offers; isSelected is set by the screen, not the server.
 */
class ContainerTypeEntity(
    val id: Int = 0,
    val name: String? = null,
    val type: String? = null,
    val size: Int = 0,
    val highCube: Boolean = false,
    val isForDoubleMount: Boolean = false,
    var isSelected: Boolean? = false,
    val description: String? = null,
    val fileUrl: String? = null
)

typealias ContainerTypeResponse = ContainerTypeEntity
