package app.common

import app.validation.PasswordRules

/**
 * Utility object for password field checks.
 *
 * All pattern-based methods delegate to [PasswordRules].
 */
object PasswordValidator {

    /** Not empty and matches [PasswordRules.ruleC] */
    fun meetsRuleC(password: String): Boolean =
        password.isNotEmpty() && PasswordRules.ruleC().matches(password)

    /** Not empty and matches [PasswordRules.ruleD] */
    fun meetsRuleD(password: String): Boolean =
        password.isNotEmpty() && PasswordRules.ruleD().matches(password)

    /** Not empty and matches [PasswordRules.ruleE] */
    fun meetsRuleE(password: String): Boolean =
        password.isNotEmpty() && PasswordRules.ruleE().matches(password)

    /** Not empty and matches [PasswordRules.ruleF] */
    fun meetsRuleF(password: String): Boolean =
        password.isNotEmpty() && PasswordRules.ruleF().matches(password)

    /** Minimum 6 characters */
    fun hasMinLengthSix(password: String): Boolean =
        password.isNotEmpty() && password.length >= 6

    /** Not empty and matches [PasswordRules.ruleH] */
    fun meetsRuleH(password: String): Boolean =
        password.isNotEmpty() && PasswordRules.ruleH().matches(password)

    /** Not empty and matches [PasswordRules.ruleB] */
    fun meetsRuleB(password: String): Boolean =
        password.isNotEmpty() && PasswordRules.ruleB().matches(password)

    /**
     * Password field not empty.
     */
    fun isNotEmpty(password: String): Boolean = password.isNotEmpty()

    /**
     * Both password and confirm password match.
     */
    fun passwordsMatch(password: String, passwordConfirm: String): Boolean =
        isNotEmpty(password) && isNotEmpty(passwordConfirm) && password == passwordConfirm

    /**
     * Minimum length check.
     */
    fun hasMinLength(password: String, minLength: Int): Boolean =
        isNotEmpty(password) && password.length >= minLength
}
