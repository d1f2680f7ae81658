/*
 * Shows each AccountTypeEvent in the item_account_type row layout. initItem casts the generic
 * item, writes its name into the text view, and sets the icon that getAccountTypeIcon picks from
 * the numeric account type.
 */
package com.galvito.loginlib.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.galvito.app_baselib.base.BaseAdapter
import com.galvito.app_baselib.entity.AccountTypeEvent
import com.galvito.loginlib.R

class AccountTypeAdapter<T> constructor(context: Context) : BaseAdapter<T>(context) {

    override fun getLayoutResourceId(): Int {
        return R.layout.item_account_type
    }

    override fun initItem(view: ViewHolder, position: Int, item: T) {
        // The cast throws ClassCastException for any T other than AccountTypeEvent, so this
        // adapter only works with lists of that type.
        val data: AccountTypeEvent = item as AccountTypeEvent
        view.getView<TextView>(R.id.tv_tielt).text = data.accountTypeName
        view.getView<ImageView>(R.id.iv_icon)
            .setBackgroundResource(getAccountTypeIcon(data.accountType))
    }

    fun getAccountTypeIcon(accountType: Int): Int {
        var id: Int = 0
        // Type 5 maps to zk and 3 maps to yzjs. Type 2 and every unmatched value, such as 7 or 0,
        // share the yz icon.
        when (accountType) {
            2 -> {
                id = R.mipmap.icon_identity_yz
            }
            5 -> {
                id = R.mipmap.icon_identity_zk
            }
            3 -> {
                id = R.mipmap.icon_identity_yzjs
            }
            else -> {
                id = R.mipmap.icon_identity_yz
            }
        }
        return id

    }
}
