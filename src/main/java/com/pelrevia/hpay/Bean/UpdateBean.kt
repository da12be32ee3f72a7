/*
 * Nests the release as response.app; only versionCode is an Int, so it can be compared with the
 * installed code, while the other fields are Strings.
 */
package com.pelrevia.hpay.Bean

/**
 * The latest release of the app (appstore/info).
 */
data class UpdateBean(
    val code: String,
    val msg: String,
    val response: ResponseBean
) {
    data class ResponseBean(
        val app: AppBean
    ) {
        data class AppBean(
            val versionCode: Int,
            val versionName: String,
            val content: String,
            val flag: String,
            val url: String
        )
    }
}
