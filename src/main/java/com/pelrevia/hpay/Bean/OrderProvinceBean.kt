package com.pelrevia.hpay.Bean

/**
 * The provinces (customBilling/province), to narrow the resource pool.
 */
data class OrderProvinceBean(val code: String, val msg: String, val response: List<ResponseBean>) {
    data class ResponseBean(val provinceName: String, val provinceCode: String)
}
