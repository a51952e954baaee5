/*
 * Generic entity-to-model conversion: implementers write the single-item map and inherit list
 * mapping.
 */
package com.zenlenix.hcs.ui.model.mapper

interface ModelMapper<E, out M> {
    fun map(entity: E): M

    fun map(entities: List<E>): List<M> {
        // Presized to the input; results keep input order, one per entity.
        val result = ArrayList<M>(entities.size)

        for(entity in entities) {
            result.add(map(entity))
        }

        return result
    }
}
