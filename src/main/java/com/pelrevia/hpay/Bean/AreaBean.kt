package com.pelrevia.hpay.Bean

/**
 * The districts of a city (customBilling/area), to narrow the resource pool.
 */
data class AreaBean(val code: String, val msg: String, val response: List<ResponseBean>) {
    data class ResponseBean(val area: String, val areaCode: String, val citycode: String)
}
