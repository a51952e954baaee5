/*
 * Copies a stored phone code entity's id, calling code and country code into the UI PhoneCode
 * model.
 */
package com.zenlenix.hcs.ui.model.mapper

import com.zenlenix.hcs.entity.PhoneCodeEntity
import com.zenlenix.hcs.ui.model.PhoneCode

class PhoneCodeMapper : ModelMapper<PhoneCodeEntity, PhoneCode> {

    override fun map(entity: PhoneCodeEntity): PhoneCode {
        return PhoneCode(entity.id, entity.callingCode, entity.countryCode)
    }
}
