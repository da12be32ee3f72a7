package com.pelrevia.hpay.Bean

/**
 * The industries (MCC categories) to narrow the resource pool (customBilling/mcc).
 */
data class MccBean(val code: String, val msg: String, val response: List<ResponseBean>) {
    data class ResponseBean(val mccName: String, val mccCode: String)
}
