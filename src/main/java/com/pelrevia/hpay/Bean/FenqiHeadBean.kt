package com.pelrevia.hpay.Bean

/**
 * The banks that offer installments (getWapPayBank).
 */
data class FenqiHeadBean(
    val code: String,
    val msg: String,
    val response: List<ResponseBean>
) {
    data class ResponseBean(
        val wap_bank_name: String,
        val wap_bank_code: String
    )
}
