/*
 * Carries an error's numeric code and message, defaulting to 1 and "Unknown error".
 */
package com.obromex.android.sdk

/**
 * As a data class, two instances with equal code and message compare equal.
 */
data class ErrorResponse(
        val code: Int = 1,
        val message: String = "Unknown error")
