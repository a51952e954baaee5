/*
 * Wraps the list of FAQ sections, each carrying its own entries.
 */
package com.zenlenix.hcs.entity

class FaqSectionResponseEntity(
        val items: List<FaqSectionEntity>
)
