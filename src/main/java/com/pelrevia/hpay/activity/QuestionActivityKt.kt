@file:JvmName("QuestionActivityKt")

package com.pelrevia.hpay.activity

import com.pelrevia.hpay.Bean.QuestionDTO

import java.util.HashMap

/**
 * Top-level, so it outlives any one activity; keys are the group titles.
 */
internal val dataset = HashMap<String, List<QuestionDTO.DataListBean.MyAgentListBean>>()
