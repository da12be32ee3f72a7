package com.pelrevia.hpay.Bean

/**
 * The fee options the merchant may choose (getOptimizationFeeList); amounts in yuan, imageFlage "1" = the merchant's choice.
 */
data class BusinessFeeBean(
    val code: String,
    val msg: String,
    val response: ResponseBean
) {
    data class ResponseBean(
        val optimizationFeeList: List<OptimizationFeeListBean>
    ) {
        data class OptimizationFeeListBean(
            val selectNum: String,
            val selectName: String,
            val imageFlage: String,
            val t0DebitCardFee: String,
            val t0CreditCardFee: String,
            val logoUrl: String,
            val sysDaySum: String,
            val sysDayFinishSum: String,
            val realityDayFinishSum: String
        )
    }
}
