/*
 * Pairs a calling code with a country code; @Keep shields it from code shrinking.
 */
package com.zenlenix.hcs.entity

import androidx.annotation.Keep

@Keep
class PhoneCodeEntity(val id: Int, val callingCode: String, val countryCode: String) {

}
