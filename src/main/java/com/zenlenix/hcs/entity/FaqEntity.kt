/*
 * Pairs a question with an answer URL, each given per language.
 */
package com.zenlenix.hcs.entity

class FaqEntity(
    val question: FaqAnswer,
    val answerUrl: FaqAnswer
)
