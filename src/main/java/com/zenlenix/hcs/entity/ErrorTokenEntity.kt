/*
 * Gson maps the JSON keys success, message, access_token and refresh_token onto these four
 * properties.
 */
package com.zenlenix.hcs.entity

import com.google.gson.annotations.SerializedName

class ErrorTokenEntity(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String,
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("refresh_token") val refreshToken: String
)
