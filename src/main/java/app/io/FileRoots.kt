/*
 * Measures the root prefix of a path. A leading separator, a double-separator network prefix and a
 * drive prefix ending in ':' all count as roots. isRooted is true whenever that length is
 * positive.
 */
package app.io

import java.io.File

private fun rootLength(path: String): Int {
    val indexSlash = path.indexOf(File.separatorChar, startIndex = 0, ignoreCase = false)
    if (indexSlash == 0) { // abs path
        if (path.length <= 1 || path[1] != File.separatorChar) return 1
        val indexSlash2 = path.indexOf(char = File.separatorChar, startIndex = 2, ignoreCase = false)
        if (indexSlash2 < 0) return 1
        val indexSlash3 = path.indexOf(char = File.separatorChar, startIndex = indexSlash2 + 1, ignoreCase = false)
        if (indexSlash3 < 0) return path.length
        return indexSlash3 + 1
    }
    if (indexSlash > 0) {
        return if (path[indexSlash - 1] == ':') indexSlash + 1 else 0
    }
    // A bare drive such as "C:" is rooted in full.
    return if (indexSlash == -1 && path.endsWith(':')) path.length else 0
}

/**
 * Returns `true` when a [File.path] is rooted.
 */
public val File.isRooted: Boolean get() = rootLength(this.path) > 0
