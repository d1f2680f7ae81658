/*
 * Date-picker result handler that writes the chosen time string into the given TextView; a null
 * time leaves it unchanged, and cancel does nothing.
 */
package com.lib.common.activity

import android.widget.TextView
import com.lib.common.widget.CustomDatePicker

class EditMemberActivityShowDatePicker1 internal constructor(private val view: TextView) : CustomDatePicker.ResultHandler {

    override fun handle(time: String?) {//回调接口，获得选中的时间
        time?.apply {
            view.text = time
        }

    }

    override fun cancle() {

    }

}
