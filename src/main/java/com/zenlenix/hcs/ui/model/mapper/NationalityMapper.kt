/*
 * Copies a stored nationality entity's id, name and country code into the UI Nationality model,
 * field for field.
 */
package com.zenlenix.hcs.ui.model.mapper

import com.zenlenix.hcs.entity.NationalityEntity
import com.zenlenix.hcs.ui.model.Nationality

class NationalityMapper : ModelMapper<NationalityEntity, Nationality> {

    override fun map(entity: NationalityEntity): Nationality {
        return Nationality(entity.id, entity.nationality, entity.countryCode)
    }
}
