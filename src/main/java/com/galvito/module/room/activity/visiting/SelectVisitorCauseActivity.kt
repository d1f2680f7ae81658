/*
 * Shows a pick list of code/value entries for a visit, either visit purposes or identity types,
 * and hands the tapped entry back to the caller. A caller starts it through launch, which passes
 * an optional preloaded list and a data type code with startActivityForResult. initView titles the
 * screen by that code. It then either shows the passed list or, when the list is absent or empty,
 * asks VisitingInfoPresenter for entries, which come back through onVisitorCauseRequst. The
 * refresh spinner is turned off on a result, an HTTP failure or a thrown error, and pulling down
 * fetches again with the same code.
 */
package com.galvito.module.room.activity.visiting

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.galvito.app_baselib.http.ResultBody
import com.galvito.app_baselib.listener.OnChildItemClickListener
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.module.room.R
import com.galvito.module.room.mvp.contract.IVisitingInfoContract
import com.galvito.module.room.mvp.presenter.VisitingInfoPresenter
import com.lib.common.adapter.CodeValueAdapter
import com.lib.common.base.BaseHttpActivity
import com.lib.common.entity.CodeValueEntity

import java.util.ArrayList

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.activity_select_visitor_cause.*

/**
 * 访客原因/身份类型选择界面
 */
open class SelectVisitorCauseActivity: BaseHttpActivity(),IVisitingInfoContract.IView {


    private lateinit var visitingInfoPresenter: VisitingInfoPresenter
    override fun createPresenter(): IBaseContract.IPresenter {
        // Kept as a typed field so getVisitorCause can call the presenter's own getVisitorCause
        // method, which the IPresenter return type does not expose.
        visitingInfoPresenter = VisitingInfoPresenter(this,this)
        return visitingInfoPresenter
    }

    override fun initData() {

    }

    lateinit var adapter: CodeValueAdapter

    // Type code read from the intent; it picks the title and is sent with every fetch, so a
    // pull-to-refresh reloads the same kind of list.
    var dataType = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_select_visitor_cause
    }

    override fun initView() {
        setStatusBarColorAndBarLightMode()
        val datas = intent.getSerializableExtra(VISITOR_CAUSE) as MutableList<CodeValueEntity>?
        dataType = intent.getStringExtra(DATA_TYPE)
        // A code matching neither constant leaves the title set in the layout unchanged.
        if (dataType == DATA_TYPE_VISITOR_CAUSE) {
            tv_tielt.text = "选择到访目的"
        }else if (dataType == DATA_TYPE_MEMBER_RELATIONSHIP){
            tv_tielt.text = "选择身份类型"
        }
        adapter = CodeValueAdapter()
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = adapter
        adapter.setOnItemClickListener (object : OnChildItemClickListener{
            override fun onChildItemClick(childPosition: Int, view: View?) {
                var intent = Intent()
                // Returns the tapped entry under the "entity" extra, which the caller reads in
                // onActivityResult when the result is RESULT_OK.
                intent.putExtra("entity",adapter.items[childPosition])
                setResult(Activity.RESULT_OK,intent)
                finish()
            }
        })
        btn_back.setOnClickListener { finish() }
        if (datas == null || datas.isEmpty()){
            // The spinner is switched on, and the first fetch started, inside a runnable posted to
            // the refresh layout, so both run after initView returns.
            swipe_refresh_layout.post {
                swipe_refresh_layout.isRefreshing = true
                getVisitorCause()
            }
        }else adapter.setData(datas)
        swipe_refresh_layout.setOnRefreshListener {
            getVisitorCause()
        }
    }

    private fun getVisitorCause(){
        visitingInfoPresenter.getVisitorCause(dataType)
    }

    override fun onVisitorCauseRequst(causes: List<CodeValueEntity>) {
        swipe_refresh_layout.isRefreshing = false
        adapter.setData(causes)
    }

    companion object {
        val  VISITOR_CAUSE = "VISITOR_CAUSE"
        val DATA_TYPE = "DATA_TYPE"
        val  DATA_TYPE_VISITOR_CAUSE = "209"
        val DATA_TYPE_MEMBER_RELATIONSHIP = "102"

        @JvmStatic
        fun launch(activity: Activity, values: ArrayList<CodeValueEntity>?, dataType: String, requestCode: Int){
            val mIntent = Intent(activity, SelectVisitorCauseActivity::class.java)
            // A null list is not put at all, so initView reads null and fetches the entries from
            // the server.
            if (values != null){
                mIntent.putExtra(VISITOR_CAUSE,values)
            }
            mIntent.putExtra(DATA_TYPE,dataType)
            activity.startActivityForResult(mIntent,requestCode)
        }
    }

    // Only stops the spinner; the list keeps whatever it already showed.
    override fun onHttpFailure(resultBody: ResultBody<*>?) {
        swipe_refresh_layout.isRefreshing = false
    }

    override fun onHttpThrowable(err: Throwable?) {
        swipe_refresh_layout.isRefreshing = false
    }



}
