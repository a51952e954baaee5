package com.zenlenix.hcs.entity

/**
 * A legal document link; lableThai is the server's spelling of the Thai label.
 */
class DocumentEntity(
    val label: String?,
    val lableThai: String?,
    val url: String?
)
