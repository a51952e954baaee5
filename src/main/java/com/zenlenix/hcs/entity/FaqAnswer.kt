/*
 * Holds one piece of text in Chinese, English, Indonesian and Thai.
 */
package com.zenlenix.hcs.entity

class FaqAnswer(
        val chinese: String,
        val english: String,
        val indonesian: String,
        val thai: String
)
