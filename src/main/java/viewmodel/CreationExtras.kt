package viewmodel

/**
 * Additional information to create ViewModels with
 * [ViewModelProvider.Factory.create].
 *
 * Extend this class to define extended creation options for custom
 * [ViewModelProvider.Factory]s. The [ViewModelProvider.Factory.create] method
 * gets instances of this class as one of its parameters.
 */
abstract class CreationExtras internal constructor() {

    /**
     * Internal so that only this module reads it directly. MutableCreationExtras copies it from
     * another instance.
     */
    internal val values = mutableMapOf<Key<*>, Any?>()

    /**
     * Key for elements of [CreationExtras], part of the [CreationExtras.get]
     * method definition.
     */
    interface Key<T>

    /**
     * Returns an element associated with the given key, or null if there is
     * no such element.
     */
    abstract operator fun <T> get(key: Key<T>): T?

    /**
     * An empty [CreationExtras]
     */
    object Empty : CreationExtras() {
        // Ignores values entirely, so any key yields null.
        override fun <T> get(key: Key<T>): T? = null
    }
}
