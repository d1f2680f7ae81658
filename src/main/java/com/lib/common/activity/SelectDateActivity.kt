/*
 * Full-screen host for CustomDatePicker that returns the picked value to the activity that called
 * launch. The caller's type extra decides the argument to showSpecificTime, which is true only for
 * type 0. About 100 ms after initView, the picker is built and opened at today's date at 00:00. A
 * non-empty choice sets RESULT_OK with the value under "date"; cancel or an empty choice finishes
 * with no result set.
 */
package com.lib.common.activity

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.galvito.app_baselib.base.BaseActivity
import com.galvito.app_baselib.utils.DateUtils
import com.lib.common.R
import com.lib.common.widget.CustomDatePicker
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class SelectDateActivity : BaseActivity() {

    companion object {

        @JvmStatic
        fun launch(activity: Activity, type: Int, requestCode: Int) {
            val mIntent = Intent(activity, SelectDateActivity::class.java)
            mIntent.putExtra("type", type)
            activity.startActivityForResult(mIntent, requestCode)
        }
    }

    override fun initView() {
        // Builds and shows the picker 100 ms after initView, switching back to the main thread
        // first.
        Observable.timer(100L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            init()
        }
    }

    var type = 0

    private fun init() {
        // Defaults to 0 when no extra is given, which behaves the same as type 0.
        type = intent.getIntExtra("type", 0)
        showDatePicker()
    }

    override fun initData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_select_date
    }

    private var nowDate: String? = null

    private var customDatePicker: CustomDatePicker? = null

    var date: String = ""
    var time: String = ""
    private fun showDatePicker() {
        // The picker and its start date are made once; later calls reuse them and only replace the
        // result handler.
        if (customDatePicker == null) {
            // Start value is today's date in the formaterYMD2 format, followed by " 00:00".
            nowDate = DateUtils.getFormatedDate(System.currentTimeMillis(), DateUtils.formaterYMD2, "") + " 00:00"
            customDatePicker = CustomDatePicker(this)
            customDatePicker?.apply {
                showSpecificTime(type == 0)
                setIsLoop(true)
            }
        }
        customDatePicker?.apply {
            setResultHandler(object : CustomDatePicker.ResultHandler {
                override fun handle(time: String?) {
                    // An empty or null time skips setResult, so the caller gets the default
                    // canceled result.
                    if (!TextUtils.isEmpty(time)) {
                        val intent = Intent()
                        intent.putExtra("date", time)
                        setResult(Activity.RESULT_OK, intent)
                    }
                    finish()
                }

                override fun cancle() {
                    finish()
                }

            })
        }
        customDatePicker?.show(nowDate)
    }
}
