package com.pelrevia.hpay.Bean

/**
 * The merchant's transactions found for the asked filters, with their count and total (selectTransactionDetails).
 */
data class TransSearchBean(
    val code: String,
    val msg: String,
    val response: ResponseBean
) {
    data class ResponseBean(
        val count: Int,
        val transamount: String,
        val list: List<ListBean>
    ) {
        data class ListBean(
            val MERCNAME: String,
            val TRANSAMOUNT: String,
            val MERCSYSNO: String,
            val mccValue: String
        )
    }
}
