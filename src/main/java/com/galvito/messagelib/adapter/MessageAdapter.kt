/*
 * Binds one MessageInfo to each row of the message list: the avatar is loaded through GlideUtil,
 * then the unread dot, title, sender name, content and a descriptive time are set.
 */
package com.galvito.messagelib.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.galvito.app_baselib.base.BaseAdapter
import com.galvito.app_baselib.utils.DateUtils
import com.galvito.messagelib.R
import com.galvito.messagelib.entity.MessageInfo
import com.lib.common.utils.GlideUtil

/**
 * 消息列表适配器：未读消息显示红点
 */
class MessageAdapter constructor(context: Context) : BaseAdapter<MessageInfo>(context) {

    override fun getLayoutResourceId(): Int {
        return R.layout.item_message
    }

    override fun initItem(view: ViewHolder, position: Int, item: MessageInfo) {
        GlideUtil.ins().displayRoundPicture(context, item.msgHeadPicUrl, view.getView<ImageView>(R.id.iv_message_icon))
        // Only the exact string "0" counts as unread; null or any other status hides the dot.
        view.getView<View>(R.id.view_unread).visibility = if (item.isStatus() == "0") View.VISIBLE else View.GONE
        view.getView<TextView>(R.id.tv_message_title).text = item.msgTitle
        view.getView<TextView>(R.id.tv_user_name).text = item.name
        view.getView<TextView>(R.id.tv_message_content).text = item.msgContent
        // A null or empty time shows nothing. Otherwise msgTime must hold only digits, because
        // toLong() throws NumberFormatException on anything else.
        view.getView<TextView>(R.id.tv_message_date).text =
            if (TextUtils.isEmpty(item.msgTime)) "" else DateUtils.getDescriptiveData(item.msgTime.toLong(), 0)
    }
}
