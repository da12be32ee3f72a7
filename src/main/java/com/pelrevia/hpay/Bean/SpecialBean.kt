package com.pelrevia.hpay.Bean

/**
 * One entry of the home tab's grid: its image and title.
 */
class SpecialBean {
    var img: Int = 0
    var title: String = ""
}
