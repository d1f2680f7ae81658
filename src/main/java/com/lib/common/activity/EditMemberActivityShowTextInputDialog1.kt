/*
 * Input-dialog listener that copies the entered content into the given TextView, replacing any
 * earlier text.
 */
package com.lib.common.activity

import android.widget.TextView
import com.lib.common.dialog.TextInputDialog

class EditMemberActivityShowTextInputDialog1 internal constructor(private val view: TextView) : TextInputDialog.OnInputResultListener {

    override fun onResult(content: String) {
        view.text = content
    }

}
