/*
 * Wraps a reply as code and msg strings, one Response and an untyped list.
 */
package com.pelrevia.hpay.Bean

data class InfoBean(
    val code: String,
    val msg: String,
    val response: Response,
    val response1: List<Any>
)
