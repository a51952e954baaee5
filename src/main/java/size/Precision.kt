/*
 * Three precision modes; only the constants are declared here, with no behavior.
 */
package size

enum class Precision {
    EXACT,

    INEXACT,

    AUTOMATIC;
}
