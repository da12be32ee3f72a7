/*
 * Each tutorial entry carries a title, subtitle, icon URL and a contentId, all as Strings.
 */
package com.pelrevia.hpay.Bean

/**
 * The tutorials (useTutorial).
 */
data class HelpBean(
    val code: String,
    val msg: String,
    val response: List<ResponseBean>
) {
    data class ResponseBean(
        val title: String,
        val subTitle: String,
        val iconUrl: String,
        val contentId: String
    )
}
