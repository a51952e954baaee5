package image.loader

import app.cachekey.CacheKeyer
import app.loader.model.ModelLoader
import image.loader.decode.Decoder
import image.loader.fetch.Fetcher
import image.loader.fetch.SourceResult
import image.loader.intercept.Interceptor
import image.loader.request.Options
import util.ListUtils

class ComponentRegistry private constructor(
    val interceptors: List<Interceptor>,
    val mappers: List<Pair<ModelLoader<*, *>, Class<*>>>,
    val keyers: List<Pair<CacheKeyer<*>, Class<*>>>,
    val fetcherFactories: List<Pair<Fetcher.Factory<*>, Class<*>>>,
    val decoderFactories: List<Decoder.Factory>
) {

    /**
     * Empty registry: every lookup returns null and mapData returns its input unchanged.
     */
    constructor() : this(
        interceptors = emptyList(),
        mappers = emptyList(),
        keyers = emptyList(),
        fetcherFactories = emptyList(),
        decoderFactories = emptyList()
    )

    /**
     * Return the first non-null key produced by a [CacheKeyer] whose type matches [data].
     */
    fun keyFor(data: Any, options: Options): String? {
        // Keyers are tried in insertion order; a matching keyer that returns null lets the next
        // one try.
        return keyers.firstNotNullOfOrNull { (keyer, type) ->
            (keyer as CacheKeyer<Any>)
                .takeIf { type.isAssignableFrom(data.javaClass) }
                ?.generateKey(data, options)
        }
    }

    /**
     * Use all of the added [ModelLoader]s to convert [data] to a different type.
     */
    fun mapData(data: Any, options: Options): Any {
        // Mappers run in insertion order, each seeing the previous output, so one mapper can feed
        // another. A mapper whose type does not match, or that returns null, leaves the data as it
        // was.
        return mappers.fold(data) { mappedData, (mapper, type) ->
            @Suppress("UNCHECKED_CAST")
            (mapper as ModelLoader<Any, Any>)
                .takeIf { type.isAssignableFrom(mappedData.javaClass) }
                ?.load(mappedData, options) ?: mappedData
        }
    }

    /**
     * Find the appropriate [Decoder] for [result].
     *
     * @param startIndex The index in [decoderFactories] to start looking for a compatible decoder.
     * @return The [Decoder] and the index it was found at or null.
     */
    fun findDecoder(
        result: SourceResult,
        options: Options,
        imageLoader: ImageLoader,
        startIndex: Int
    ): Pair<Decoder, Int>? {
        // Passing one past a previous hit lets a caller skip that decoder and look for the next. A
        // startIndex beyond lastIndex gives an empty range and returns null.
        for (index in startIndex..decoderFactories.lastIndex) {
            val decoder = decoderFactories[index].create(result, options, imageLoader)
            if (decoder != null) return decoder to index
        }
        return null
    }

    /**
     * Find the appropriate [Fetcher] for [data].
     *
     * @param startIndex The index in [fetcherFactories] to start looking for a compatible fetcher.
     * @return The [Fetcher] and the index it was found at or null.
     */
    fun findFetcher(
        data: Any,
        options: Options,
        imageLoader: ImageLoader,
        startIndex: Int
    ): Pair<Fetcher, Int>? {
        // Same resume rule as findDecoder; only factories whose registered type matches data are
        // asked to create.
        for (index in startIndex..fetcherFactories.lastIndex) {
            val (factory, type) = fetcherFactories[index]
            @Suppress("UNCHECKED_CAST")
            val fetcher: Fetcher? = if (type.isAssignableFrom(data.javaClass)) {
                (factory as Fetcher.Factory<Any>).create(data, options, imageLoader)
            } else {
                null
            }
            if (fetcher != null) return fetcher to index
        }
        return null
    }

    fun newBuilder() = Builder(this)

    class Builder(registry: ComponentRegistry) {

        // These are copies, so editing the builder never changes the registry it came from.
        val interceptors = registry.interceptors.toMutableList()
        val mappers = registry.mappers.toMutableList()
        val keyers = registry.keyers.toMutableList()
        val fetcherFactories = registry.fetcherFactories.toMutableList()
        val decoderFactories = registry.decoderFactories.toMutableList()

        fun build(): ComponentRegistry {
            return ComponentRegistry(
                interceptors = ListUtils.unmodifiable(interceptors),
                mappers = ListUtils.unmodifiable(mappers),
                keyers = ListUtils.unmodifiable(keyers),
                fetcherFactories = ListUtils.unmodifiable(fetcherFactories),
                decoderFactories = ListUtils.unmodifiable(decoderFactories)
            )
        }

        /**
         * Add a [ModelLoader].
         *
         * @param mapper A [ModelLoader] that converts instances of type [T] to a different type.
         * @param type The type of input data handled by the mapper.
         */
        @Suppress("UNCHECKED_CAST")
        fun <T : Any> add(
            mapper: ModelLoader<T, *>,
            type: Class<T>
        ): Builder {
            // The type is stored as Class<Any> to fit the shared list; it is only used for the
            // isAssignableFrom check at lookup.
            mappers += (mapper to type as Class<Any>)
            return this
        }

        /**
         * Add a [CacheKeyer].
         *
         * @param keyer The [CacheKeyer] that generates cache keys for data of [type].
         * @param type The input data type that the [CacheKeyer] handles.
         */
        @Suppress("UNCHECKED_CAST")
        fun <T : Any> add(
            keyer: CacheKeyer<T>,
            type: Class<T>
        ): Builder {
            keyers += keyer to type
            return this
        }

        /**
         * Add a [Fetcher.Factory].
         *
         * @param factory The [Fetcher.Factory] that creates [Fetcher] instances for data of type [T].
         * @param type The type of input data handled by the factory.
         */
        @Suppress("UNCHECKED_CAST")
        fun <T : Any> add(
            factory: Fetcher.Factory<T>,
            type: Class<T>
        ): Builder {
            fetcherFactories += factory to type
            return this
        }

        /**
         * Add a [Decoder.Factory].
         *
         * @param factory The [Decoder.Factory] that creates [Decoder] instances.
         */
        fun add(
            factory: Decoder.Factory
        ): Builder {
            // Decoders have no type key; each factory opts out by returning null from create.
            decoderFactories += factory
            return this
        }
    }
}
