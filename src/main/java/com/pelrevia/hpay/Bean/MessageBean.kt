/*
 * Each notice carries a title, content and createTime, all Strings; the list keeps the reply's
 * order.
 */
package com.pelrevia.hpay.Bean

/**
 * The system notices (tsysnoticeinfo/selectlist), newest first.
 */
data class MessageBean(
    val code: String,
    val msg: String,
    val response: List<ResponseBean>
) {
    data class ResponseBean(
        val title: String,
        val content: String,
        val createTime: String
    )
}
