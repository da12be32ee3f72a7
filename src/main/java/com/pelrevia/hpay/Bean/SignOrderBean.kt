/*
 * Holds the slip as one object, not a list: fourteen String fields, from merchant and card data to
 * the amount, the send date and the path of the signature image.
 */
package com.pelrevia.hpay.Bean

/**
 * The electronic sales slip of one transaction (electronicPurchaseOrder).
 */
data class SignOrderBean(
    val code: String,
    val msg: String,
    val response: ResponseBean
) {
    data class ResponseBean(
        val mercName: String,
        val mercNum: String,
        val posNum: String,
        val cardNo: String,
        val bnkNum: String,
        val operator: String,
        val bnkCd: String,
        val transType: String,
        val mercSysNo: String,
        val seqNo: String,
        val batNo: String,
        val transamt: String,
        val senddate: String,
        val signImagePath: String
    )
}
