package com.galvito.module.room.activity

import android.app.Activity
import android.content.Intent

import com.galvito.module.room.activity.visiting.SelectVisitorCauseActivity

import kotlinx.android.synthetic.main.activity_select_visitor_cause.*

/**
 * The code-value picker: SelectVisitorCauseActivity for any code table, with the caller's title.
 * Answers RESULT_OK with the picked CodeValueEntity under "entity".
 */
class SelectCodeValueActivity : SelectVisitorCauseActivity() {

    override fun initView() {
        // super.initView() runs first, so the caller's title set next replaces the parent's.
        super.initView()
        tv_tielt.text = intent.getStringExtra(TITLE)
    }

    companion object {
        const val TITLE = "TITLE"

        @JvmStatic
        fun launch(activity: Activity, title: String, typeCode: String, requestCode: Int) {
            val mIntent = Intent(activity, SelectCodeValueActivity::class.java)
            mIntent.putExtra(TITLE, title)
            // DATA_TYPE tells the parent which code table to load.
            mIntent.putExtra(SelectVisitorCauseActivity.DATA_TYPE, typeCode)
            activity.startActivityForResult(mIntent, requestCode)
        }
    }
}
