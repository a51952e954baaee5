/*
 * Pairs a numeric company id with its string code.
 */
package com.zenlenix.hcs.entity

class CompanyIDEntity(val id: Int, val code: String)
