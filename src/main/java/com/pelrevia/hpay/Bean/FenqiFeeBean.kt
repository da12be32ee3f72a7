package com.pelrevia.hpay.Bean

/**
 * The installment counts of a bank with the fee of each for the amount asked (getWapPayNumberAndFee).
 */
data class FenqiFeeBean(
    val code: String,
    val msg: String,
    val response: List<ResponseBean>
) {
    data class ResponseBean(
        val wapDivideNum: String,
        val wapPayFee: String
    )
}
