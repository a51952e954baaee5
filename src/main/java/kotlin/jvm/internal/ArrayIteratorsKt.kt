package kotlin.jvm.internal

/**
 * Returns an [Iterator] to iterate over the elements of [array].
 */
public fun <T> iterator(array: Array<T>): Iterator<T> = ArrayIterator(array)
