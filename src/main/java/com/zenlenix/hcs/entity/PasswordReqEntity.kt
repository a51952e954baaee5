/*
 * Describes password rules, each defaulting to zero or off, and checks two combinations of them.
 */
package com.zenlenix.hcs.entity

data class PasswordReqEntity(
    val requiredLength: Int = 0,
    val requireDigit: Boolean = false,
    val requireLowercase: Boolean = false,
    val requireUppercase: Boolean = false,
    val requireNonAlphanumeric: Boolean = false,
) {
    /**
     * True only for length 6 with digit and lowercase required, and neither uppercase nor
     * non-alphanumeric.
     */
    fun defaultSettings() = requiredLength == 6 && requireDigit && requireLowercase
            && !requireUppercase && !requireNonAlphanumeric

    fun requireAlphabet(): Boolean {
        return requireLowercase && requireUppercase
    }
}
