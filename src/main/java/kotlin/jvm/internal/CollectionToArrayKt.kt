/*
 * Copies a collection into an array, allocating from the reported size but trusting only the
 * iterator, so a size that disagrees with iteration still yields every element. toArray always
 * builds an Object array; toTypedArray fills the caller's array when the size fits, else a new
 * array of its component type.
 */
package kotlin.jvm.internal

@PublishedApi
internal fun toArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) {
        return EMPTY_ARRAY
    }

    val iterator = collection.iterator()
    if (!iterator.hasNext()) {
        return EMPTY_ARRAY
    }

    var result = arrayOfNulls<Any?>(size)

    var index = 0
    while (true) {
        result[index++] = iterator.next()

        if (index >= result.size) {
            if (!iterator.hasNext()) return result

            // The collection yielded more elements than its size reported: grow by about half.
            var newCapacity = (index * 3 + 1).ushr(1)
            // Reached once index*3+1 overflows, e.g. at 1.5 billion elements it wraps and halves
            // to about 102 million; then cap at MAX_SIZE, or fail if already there.
            if (newCapacity <= index) {
                if (index >= MAX_SIZE) throw OutOfMemoryError()
                newCapacity = MAX_SIZE
            }
            result = result.copyOf(newCapacity)
        } else if (!iterator.hasNext()) {
            // Fewer elements than reported: trim to the count read.
            return result.copyOf(index)
        }
    }
}

@Suppress("UNCHECKED_CAST")
internal fun toTypedArray(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    if (array == null) throw NullPointerException()
    val size = collection.size
    if (size == 0) {
        if (array.size > 0) {
            array[0] = null
        }
        return array
    }

    val iterator = collection.iterator()
    if (!iterator.hasNext()) {
        if (array.size > 0) {
            array[0] = null
        }
        return array
    }

    var result = if (size <= array.size) {
        array
    } else {
        java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    }

    var index = 0
    while (true) {
        result[index++] = iterator.next()

        if (index >= result.size) {
            if (!iterator.hasNext()) return result

            // The collection yielded more elements than its size reported: grow by about half.
            var newCapacity = (index * 3 + 1).ushr(1)
            if (newCapacity <= index) {
                if (index >= MAX_SIZE) throw OutOfMemoryError()
                newCapacity = MAX_SIZE
            }
            result = result.copyOf(newCapacity)
        } else if (!iterator.hasNext()) {
            if (result === array) {
                // The caller's array keeps a null after the last element; index is below its size
                // here.
                array[index] = null
                return array
            }
            return result.copyOf(index)
        }
    }
}

private val EMPTY_ARRAY = arrayOfNulls<Any>(0)

/**
 * Upper bound on grown array length.
 */
internal const val MAX_SIZE = Int.MAX_VALUE - 2
