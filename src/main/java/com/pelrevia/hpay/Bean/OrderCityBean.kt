package com.pelrevia.hpay.Bean

/**
 * The cities of a province (customBilling/city), to narrow the resource pool.
 */
data class OrderCityBean(val code: String, val msg: String, val response: List<ResponseBean>) {
    data class ResponseBean(val name: String, val cityCode: String)
}
