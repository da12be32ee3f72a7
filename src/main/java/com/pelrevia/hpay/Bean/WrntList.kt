/*
 * Holds the same four string fee fields as CommonlyList: credit and debit for T0 and T1.
 */
package com.pelrevia.hpay.Bean

data class WrntList(
    val T0creditCardFee: String,
    val T0debitCardFee: String,
    val T1creditCardFee: String,
    val T1debitCardFee: String
)
