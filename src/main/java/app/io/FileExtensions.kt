package app.io

import java.io.File

/**
 * Returns a resolved [File] with a given [relative] path against the base file or
 * against its root in case of a rooted [relative] path passed.
 */
infix fun File.resolveFile(relative: File): File = when {
    // A rooted relative path ignores the base and is returned as is.
    relative.isRooted -> {
        relative
    }
    else -> {
        val baseName = toString()
        // A separator is added only when needed: "base" or "base/" with "x" gives "base/x", and an
        // empty base gives "x".
        if (baseName.isNotEmpty() && !baseName.endsWith(File.separatorChar))
            File("$baseName${File.separatorChar}$relative")
        else
            File("$baseName$relative")
    }
}

/**
 * Part of the file name after the last '.', otherwise empty string
 */
val File.extension: String
    get() {
        // "a.tar.gz" gives "gz"; "README" gives an empty string.
        return name.substringAfterLast(delimiter = '.', missingDelimiterValue = "")
    }

/**
 * Returns a resolved [File] with a given [relative] path against the base file or
 * against its root in case of a rooted [relative] path passed.
 */
fun File.resolvePath(relative: String): File = resolveFile(File(relative))
