package app.validation

/**
 * The password rules behind the requirement check-boxes, each matched against the whole password:
 * B a special character, C a digit, D a letter, E an uppercase letter, F a lowercase letter,
 * H both a digit and a letter. (The minimum length is PasswordValidator.hasMinLengthSix.)
 */
object PasswordRules {
    fun ruleB() = Regex(".*[^A-Za-z0-9].*")
    fun ruleC() = Regex(".*[0-9].*")
    fun ruleD() = Regex(".*[A-Za-z].*")
    fun ruleE() = Regex(".*[A-Z].*")
    fun ruleF() = Regex(".*[a-z].*")
    fun ruleH() = Regex("(?=.*[0-9])(?=.*[A-Za-z]).*")
}
