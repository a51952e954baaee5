/*
 * Models a response listing container definitions with size, type and tare weight; every property
 * is nullable and mutable.
 */
package com.zenlenix.hcs.entity

data class ContainerInfoResponse(
    var containers: List<Container>?,
    var message: Any?,
    var success: Boolean?
) {
    data class Container(
        var highCube: Boolean?,
        var id: Int?,
        var isForDoubleMount: Boolean?,
        var name: Any?,
        var size: Int?,
        var type: String?,
        var tareWeight: Int?
    )
}
