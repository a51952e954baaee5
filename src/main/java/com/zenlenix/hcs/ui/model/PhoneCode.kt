/*
 * Holds a country calling code; each helper compares callingCode, ignoring case, against one fixed
 * prefix, and toString returns only callingCode.
 */
package com.zenlenix.hcs.ui.model

import androidx.annotation.Keep

@Keep
class PhoneCode(val id: Int = 0, val callingCode: String = "", val countryCode: String = "") {
    fun isSingapore(): Boolean {
        // This is an exact comparison, so "+ 65" or "65" is not recognized.
        return callingCode.equals("+65", true)
    }

    fun isVietnamese(): Boolean {
        return callingCode.equals("+84", true)
    }

    fun isMalaysia(): Boolean {
        return callingCode.equals("+60", true)
    }

    fun isIndonesia(): Boolean {
        return callingCode.equals("+62", true)
    }

    fun isThai(): Boolean {
        return callingCode.equals("+66", true)
    }

    override fun toString(): String {
        return callingCode
    }
}
