/*
 * Wraps a non-null NewTokenEntity result; as a plain class, equality is by reference.
 */
package com.zenlenix.hcs.entity

class RefreshTokenEntity(
    val result: NewTokenEntity,
)
