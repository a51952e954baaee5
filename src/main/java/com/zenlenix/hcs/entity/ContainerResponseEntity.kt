/*
 * Bundles a success flag, optional message and the manifest's containers.
 */
package com.zenlenix.hcs.entity

data class ContainerResponseEntity(
    val success: Boolean, val message: String?, val containers: List<ManifestContainerEntity>
)
