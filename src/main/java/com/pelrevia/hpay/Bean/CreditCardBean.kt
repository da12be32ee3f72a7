package com.pelrevia.hpay.Bean

/**
 * The merchant's bound credit cards (quickbindcard/getQuickBindCardList); cardNum is 3DES text.
 */
data class CreditCardBean(
    val code: String,
    val msg: String,
    val response: List<ResponseBean>
) {
    data class ResponseBean(
        val bankName: String,
        val cardNum: String,
        val cardName: String,
        val transMoney: String,
        val bankIcon: String,
        val cardPhone: String
    )
}
