/*
 * Reads a bundled JSON asset of questions, parses it with Gson and pairs each of eight fixed group
 * headings with the parsed entry at the same position. The headings and the resulting map are then
 * handed to an expandable list adapter. The adapter gets the map through setParent and the
 * headings through setList.
 */
@file:JvmName("QuestionActivityKt")

package com.pelrevia.hpay.activity

import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.TextView
import com.pelrevia.hpay.Bean.QuestionDTO
import com.pelrevia.hpay.R
import com.pelrevia.hpay.adapter.MyExpandableListViewAdapter
import com.pelrevia.hpay.base.BaseActivity
import com.pelrevia.hpay.utils.FileUtil
import com.google.gson.Gson

import java.util.HashMap

/**
 * Declared at file level, so it outlives any one activity; each init rewrites the same eight keys
 * rather than adding new ones.
 */
internal val dataset = HashMap<String, List<QuestionDTO.DataListBean.MyAgentListBean>>()

class QuestionActivity : BaseActivity() {
    override fun initLayout(): Int {
        return R.layout.activity_question
    }

    override fun init() {
        val top_title = findViewById<TextView>(R.id.top_title)
        top_title.text = "常见问题"
        val top_back = findViewById<LinearLayout>(R.id.top_back)

        top_back.setOnClickListener {
            finish()
        }
        val top_left = findViewById<TextView>(R.id.top_left)
        top_left.text = "首页"

        val data =FileUtil.readAssets(this,"question.json");
        var question = Gson().fromJson(data,QuestionDTO::class.java)
        val dataList = question.dataList
        val group = ArrayList<String>()
        group.add("Q1.刷卡到账时间问题")
        group.add("Q2.刷卡不到账问题")
        group.add("Q3.商户入网问题")
        group.add("Q4.交易时系统常见返回错误码")
        group.add("Q5.交易时终端常见返回错误码")
        group.add("Q6.视频认证问题")
        group.add("Q7.查询与调单问题")
        group.add("Q8.其他问题")
        // Heading i is paired with dataList[i] by position, so the asset must list at least eight
        // entries in this order; fewer throws IndexOutOfBoundsException.
        for (index in 0 until group.size) {
            var answers = dataList[index].myAgentList
            // A new list is stored, so the map entry is a separate list instance from the one Gson
            // built.
            var answersCopy = ArrayList<QuestionDTO.DataListBean.MyAgentListBean>();
            answersCopy.addAll(answers)
            dataset[group[index]] = answersCopy
        }
        var adapter = MyExpandableListViewAdapter(this)
        adapter.setParent(dataset)
        adapter.setList(group)
        findViewById<ExpandableListView>(R.id.main_question_list).setAdapter(adapter)
    }

}
