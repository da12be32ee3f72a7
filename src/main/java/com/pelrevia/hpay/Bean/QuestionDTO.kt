package com.pelrevia.hpay.Bean

/**
 * The common questions (assets/question.json): one dataList entry per group, its questions and answers.
 */
data class QuestionDTO(
    val dataList: List<DataListBean>
) {
    data class DataListBean(
        val myAgentList: List<MyAgentListBean>
    ) {
        data class MyAgentListBean(
            val question: String,
            val answer: String
        )
    }
}
