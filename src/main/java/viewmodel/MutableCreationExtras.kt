/*
 * Copies the given extras' entries once at construction; later set calls add or overwrite keys
 * without touching the source.
 */
package viewmodel

/**
 * A mutable, map-backed implementation of [CreationExtras].
 */
class MutableCreationExtras(initialExtras: CreationExtras = CreationExtras.Empty): CreationExtras() {

    init {
        values.putAll(initialExtras.values)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> get(key: Key<T>): T? = values[key] as T?

    operator fun <T> set(key: Key<T>, t: T?) {
        values[key] = t
    }

}
