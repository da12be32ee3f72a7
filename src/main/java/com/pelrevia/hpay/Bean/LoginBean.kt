package com.pelrevia.hpay.Bean

/**
 * The merchants registered under one phone (findMerByPhone).
 */
data class LoginBean(
    val code: String,
    val msg: String,
    val response: List<ResponseBean>
) {
    data class ResponseBean(
        val mercName: String,
        val mercNum: String
    )
}
