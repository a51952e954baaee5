/*
 * Wraps a byte array as a ByteBuffer that shares the array instead of copying it.
 */
package app.loader.model

import java.nio.ByteBuffer
import options.Options

//适用于请求加载字节数组
class ByteArrayLoader : ModelLoader<ByteArray, ByteBuffer> {

    override fun load(data: ByteArray, options: Options): ByteBuffer {
        return ByteBuffer.wrap(data)
    }

}
