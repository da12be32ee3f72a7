/*
 * Holds four card fees as strings: a credit and a debit fee each for T0 and T1.
 */
package com.pelrevia.hpay.Bean

data class CommonlyList(
    val T0creditCardFee: String,
    val T0debitCardFee: String,
    val T1creditCardFee: String,
    val T1debitCardFee: String
)
