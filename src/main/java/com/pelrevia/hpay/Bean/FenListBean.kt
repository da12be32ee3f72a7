package com.pelrevia.hpay.Bean

/**
 * The merchant's installment orders (getWapPayOrder); transStatus "00G9" = waiting for payment.
 */
data class FenListBean(
    val code: String,
    val msg: String,
    val response: List<ResponseBean>
) {
    data class ResponseBean(
        val mercSysNum: String,
        val transDate: String,
        val transMsg: String,
        val transAmount: String,
        val transStatus: String
    )
}
