/*
 * Holds an access token and a refresh token as one non-null pair.
 */
package com.zenlenix.hcs.entity

class NewTokenEntity(
    val accessToken: String,
    val refreshToken: String
)
