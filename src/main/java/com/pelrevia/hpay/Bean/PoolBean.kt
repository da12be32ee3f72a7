package com.pelrevia.hpay.Bean

/**
 * The pool merchants found by region, industry or keyword (customBilling/resourcePool).
 */
data class PoolBean(val code: String, val msg: String, val response: List<ResponseBean>) {
    data class ResponseBean(
        val businessNum: String,
        val businessName: String,
        val provinceName: String,
        val cityName: String,
        val area: String,
        val mccName: String
    )
}
