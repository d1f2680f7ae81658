/*
 * Shows each item as plain text in the tv_tielt view of the item_community row.
 */
package com.galvito.module.room.adapter

import android.content.Context
import android.widget.TextView

import com.galvito.app_baselib.base.BaseAdapter
import com.galvito.module.room.R

class VisitorNumAdapter<T> (context: Context) : BaseAdapter<T>(context) {
    override fun initItem(view: ViewHolder, position: Int, item: T) {
        // This cast throws ClassCastException at bind time if an item is not a String.
        item as String
        view.getView<TextView>(R.id.tv_tielt).text = item
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.item_community
    }
}
