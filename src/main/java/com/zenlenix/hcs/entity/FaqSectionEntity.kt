/*
 * Groups FAQ entries under a category label given in four languages.
 */
package com.zenlenix.hcs.entity

class FaqSectionEntity(
    val categoryLabel: String,
    val categoryLabelChinese: String,
    val categoryLabelIndonesian: String,
    val categoryLabelThai: String,
    val questionsAndAnswers: List<FaqEntity>
)
