/*
 * True when both dimensions are Undefined, which matches Size.ORIGINAL by data-class equality.
 */
package size

val Size.isOriginal get() = this == Size.ORIGINAL
