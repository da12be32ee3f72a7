package com.pelrevia.hpay.Bean

/**
 * The home tab's carousel (getAppIconList, goalType "carousel"); appType "local" = imageUrl is a drawable id.
 */
data class MainImageBean(
    val code: String,
    val msg: String,
    val response: List<ResponseBean>
) {
    data class ResponseBean(
        val appType: String,
        val imageUrl: String,
        val goalUrl: String
    )
}
