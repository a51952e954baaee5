package app.loader.model

import options.Options

/**
 * 模型加载器接口。
 *
 * 类型参数：
 * @param <T> 模型类型（源数据类型），例如：字符串 String、URI Uri
 * @param <V> 转换后的数据类型，例如：字节缓冲 ByteBuffer、文件 File
 */
interface ModelLoader<T, V> {

    /**
     * 将模型数据转换为目标数据。
     */
    fun load(data: T, options: Options): V

}
