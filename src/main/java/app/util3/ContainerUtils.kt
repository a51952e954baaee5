/*
 * Helpers for container data: filtering container types by size and high-cube flag, naming type
 * abbreviations, and parsing integers with a zero fallback.
 */
package app.util3

import com.zenlenix.hcs.entity.ContainerTypeEntity

fun filterContainersBySize(
    allContainerList: List<ContainerTypeEntity>,
    size: Int,
    isHC: Boolean
): List<ContainerTypeEntity> {

    // Only sizes 20, 40 and 45 can match; any other size, e.g. 30, returns an empty list even if
    // the input holds such containers.
    return if (isHC) {
        when (size) {
            20 -> allContainerList.filter { it.highCube && it.size == 20 }
            40 -> allContainerList.filter { it.highCube && it.size == 40 }
            45 -> allContainerList.filter { it.highCube && it.size == 45 }
            else -> emptyList()
        }
    } else {
        when (size) {
            20 -> allContainerList.filter { !it.highCube && it.size == 20 }
            40 -> allContainerList.filter { !it.highCube && it.size == 40 }
            45 -> allContainerList.filter { !it.highCube && it.size == 45 }
            else -> emptyList()
        }
    }
}

fun containerTypeName(abbr: String): String {
    // Matching is exact and case-sensitive, so "gp" or an unknown code yields an empty string.
    return when (abbr) {
        "GP" -> "General Purpose"
        "FR" -> "Flat Rack"
        "TK" -> "Tanker"
        "OT" -> "Open Top"
        "RF" -> "Reefer"
        else -> ""
    }
}

/**
 * Null input, empty input and unparsable text all give 0, e.g. "12" gives 12, while " 12" or "1.5"
 * give 0 after printing a stack trace.
 */
fun parseIntOrZero(value: String?): Int {
    return try {
        if (value.isNullOrEmpty()) 0 else value.toString().toInt()
    } catch (e: NumberFormatException) {
        e.printStackTrace()
        0
    }
}
