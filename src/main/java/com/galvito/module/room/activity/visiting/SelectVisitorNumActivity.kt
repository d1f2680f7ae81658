/*
 * Lets the user pick how many visitors are coming from a list of strings the caller supplies, and
 * returns the choice. launch puts the list in the intent and starts this screen for a result.
 * initView reads the list back, fills VisitorNumAdapter once and, on a tap, finishes with
 * RESULT_OK. It reuses the visitor cause layout and has no presenter, so it makes no request.
 */
package com.galvito.module.room.activity.visiting

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.galvito.app_baselib.listener.OnChildItemClickListener
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.module.room.R
import com.galvito.module.room.adapter.VisitorNumAdapter
import com.lib.common.base.BaseHttpActivity

import java.util.ArrayList

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.activity_select_visitor_cause.*

/**
 * 访客人数选择界面
 */
class SelectVisitorNumActivity: BaseHttpActivity() {
    override fun createPresenter(): IBaseContract.IPresenter? {
        return null
    }

    override fun initData() {

    }

    lateinit var adapter: VisitorNumAdapter<String>

    override fun getLayoutId(): Int {
        return R.layout.activity_select_visitor_cause
    }

    override fun initView() {
        setStatusBarColorAndBarLightMode()
        tv_tielt.text = "选择来访人数"
        // Cast without a null check, so the extra must be present, as launch puts it.
        val datas = intent.getSerializableExtra(VISITOR_NUM) as MutableList<String>
        adapter = VisitorNumAdapter<String>(this)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = adapter
        adapter.setData(datas)
        adapter.setOnItemClickListener (object : OnChildItemClickListener{
            override fun onChildItemClick(childPosition: Int, view: View?) {
                var intent = Intent()
                // Returns the row position plus one, not the row's text: tapping the third row
                // gives "3", which matches the text only when the rows run 1, 2, 3 in order.
                intent.putExtra("visitorNum",(childPosition+1).toString())
                setResult(Activity.RESULT_OK,intent)
                finish()
            }
        })
        btn_back.setOnClickListener { finish() }
    }

    companion object {
        /**
         * The value of this extra key is the same string as SelectVisitorCauseActivity's
         * VISITOR_CAUSE key.
         */
        val  VISITOR_NUM = "VISITOR_CAUSE"

        @JvmStatic
        fun launch(activity: Activity, roomList:ArrayList<String>,requestCode: Int){
            val mIntent = Intent(activity, SelectVisitorNumActivity::class.java)
            mIntent.putExtra(VISITOR_NUM,roomList)
            activity.startActivityForResult(mIntent,requestCode)
        }
    }



}
