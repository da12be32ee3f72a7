package com.pelrevia.hpay.Bean

/**
 * The banks that quick bind-card supports (quickbindcard/getQuickBankList).
 */
data class QuickBankBean(
    val code: String,
    val msg: String,
    val response: List<ResponseBean>
) {
    data class ResponseBean(
        val bankName: String,
        val bankCode: String
    )
}
