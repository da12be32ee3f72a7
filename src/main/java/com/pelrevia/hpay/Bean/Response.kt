/*
 * Holds one merchant record as an immutable value: fee, bank, contact and settlement fields,
 * mostly as strings, with two T1 fields as Int, an id as Long and three nested objects.
 */
package com.pelrevia.hpay.Bean

/**
 * Every property is a non-null val without a default, so each must be given at construction. The
 * generated equals, hashCode and copy cover all of them, the nested objects included.
 */
data class Response (
    val T0creditCardFee: String,
    val T0debit: String,
    val T0debitCardFee: String,
    val T1credit: Int,
    val T1creditCardFee: String,
    val T1debit: Int,
    val T1debitCardFee: String,
    val agentName: String,
    val agentnum: String,
    val bankProvinceCity: String,
    val bankcity: String,
    val bankname: String,
    val bankpro: String,
    val cleartype: String,
    val clrMerc: String,
    val corporationName: String,
    val corporationPhone: String,
    val crpIdNo: String,
    val headquartersbank: String,
    val id: Long,
    val isSign: String,
    val mccCd: String,
    val mercName: String,
    val mercNum: String,
    val minAmount: String,
    val phone: String,
    val provinceCity: String,
    val routeType: String,
    val settlementname: String,
    val taxCertId: String,
    val videoCheck: String,
    val creditCardCheck:String,

    val wrntList:WrntList,
    val commonlyList:CommonlyList,
    val movePayList:MovePayList
)
