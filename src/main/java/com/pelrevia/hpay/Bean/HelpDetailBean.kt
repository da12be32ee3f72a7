package com.pelrevia.hpay.Bean

/**
 * The image pages of one tutorial (tutorialDetails).
 */
data class HelpDetailBean(
    val code: String,
    val msg: String,
    val response: List<ResponseBean>
) {
    data class ResponseBean(
        val imgUrl: String
    )
}
