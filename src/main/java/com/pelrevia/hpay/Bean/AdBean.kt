package com.pelrevia.hpay.Bean

/**
 * The home tab's advert banners (getAppIconList, goalType "advert"); imageName "SDK" = an ad SDK banner.
 */
data class AdBean(
    val code: String,
    val msg: String,
    val response: List<ResponseBean>
) {
    data class ResponseBean(
        val imageName: String,
        val imageUrl: String,
        val goalUrl: String
    )
}
