package com.pelrevia.hpay.Bean

/**
 * The merchant's default (followed) pool merchant with its trade stats (customBilling/searchDefaultBus).
 */
data class FocusBean(val searchDefault: SearchDefaultBean) {
    data class SearchDefaultBean(
        val businessName: String,
        val provinceName: String,
        val cityName: String,
        val countNumber: String,
        val totalTransactionVolume: String
    )
}
