/*
 * Wraps a Java class for use without Kotlin reflection; equality and hashing use only jClass, so
 * moduleName never affects them.
 */
package kotlin.jvm.internal

internal class UnavailableReflectionClass(
    override val jClass: Class<*>,
    private val moduleName: String
) : ClassBasedDeclarationContainer {
    override fun equals(other: Any?): Boolean =
        other is UnavailableReflectionClass && jClass == other.jClass

    override fun hashCode(): Int {
        return jClass.hashCode()
    }

    override fun toString(): String {
        return "$jClass (Kotlin reflection is not available)"
    }
}
