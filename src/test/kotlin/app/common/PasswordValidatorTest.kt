/*
 * Unit tests of PasswordValidator's character rules and its length and match checks. The six rule
 * functions go into one list, so each sample string yields a row of six answers. That row is
 * compared in the order named by the comment.
 */
package app.common

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PasswordValidatorTest {

    @Test
    fun eachRuleChecksItsOwnKindOfCharacter() {
        // special, digit, letter, uppercase, lowercase, digit-and-letter
        val rules = listOf<(String) -> Boolean>(
            PasswordValidator::meetsRuleB, PasswordValidator::meetsRuleC, PasswordValidator::meetsRuleD,
            PasswordValidator::meetsRuleE, PasswordValidator::meetsRuleF, PasswordValidator::meetsRuleH
        )
        // "abc#" has a special character and lower-case letters, but no digit and no upper case.
        // It therefore fails the digit-and-letter rule.
        assertEquals(listOf(true, false, true, false, true, false), rules.map { it("abc#") })
        assertEquals(listOf(false, true, true, true, false, true), rules.map { it("ABC1") })
        // Digits alone pass only the digit rule.
        assertEquals(listOf(false, true, false, false, false, false), rules.map { it("123456") })
        // The empty string fails all six rules.
        assertTrue(rules.none { it("") })
    }

    @Test
    fun lengthAndConfirmation() {
        // "abc12" is five characters, one short of the minimum.
        assertFalse(PasswordValidator.hasMinLengthSix("abc12"))
        assertTrue(PasswordValidator.hasMinLengthSix("abc123"))
        assertTrue(PasswordValidator.hasMinLength("abcdefgh", 8))
        assertFalse(PasswordValidator.hasMinLength("abcdefg", 8))
        assertTrue(PasswordValidator.passwordsMatch("secret1", "secret1"))
        assertFalse(PasswordValidator.passwordsMatch("secret1", "Secret1"))
        // Two empty strings are not counted as a match.
        assertFalse(PasswordValidator.passwordsMatch("", ""))
    }
}
