/*
 * Holds three pay values as strings: wx_pay, yun_pay and zfb_pay.
 */
package com.pelrevia.hpay.Bean

data class MovePayList(
    val wx_pay: String,
    val yun_pay: String,
    val zfb_pay: String
)
