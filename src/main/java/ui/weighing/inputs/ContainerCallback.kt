/*
 * Receives a manifest container to bind, or a reset signal.
 */
package ui.weighing.inputs

import com.zenlenix.hcs.entity.ManifestContainerEntity

interface ContainerCallback {
    fun bindContainer(container: ManifestContainerEntity)
    fun onReset()
}
