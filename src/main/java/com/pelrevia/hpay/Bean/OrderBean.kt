package com.pelrevia.hpay.Bean

/**
 * The resource pool near the merchant (locationResourcePool): its province, city and pool merchants.
 */
data class OrderBean(
    val province: ProvinceBean,
    val city: CityBean,
    val resourcePool: List<ResourcePoolBean>
) {
    data class ProvinceBean(val provinceName: String)

    data class CityBean(val name: String)

    data class ResourcePoolBean(val businessName: String, val businessNum: String)
}
