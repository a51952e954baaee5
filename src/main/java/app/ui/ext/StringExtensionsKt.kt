/*
 * Hashes text to an MD5 hex string and parses integers with a zero fallback.
 */
package app.ui.ext

import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest

/**
 * 输出 MD5 字符串。
 */
fun String.md5(): String {
    val messageDigest = MessageDigest.getInstance("MD5")
    val digest = messageDigest.digest(toByteArray())
    // The positive BigInteger drops leading zero digits, so padding restores all 32 hex
    // characters.
    return BigInteger(1, digest).toString(16).padStart(32, '0')
}

/**
 * 将 [String] 类型的数值转换成 [Int]，失败时返回 0。
 */
fun String.toIntOrZero(): Int {
    return try {
        toInt()
    } catch (e: IllegalArgumentException) {
        0
    } catch (e: IOException) {
        0
    }
}
