/*
 * Shows pass records as one list that mixes section title rows with record rows. Each entity's
 * viewType picks the row kind. getItemViewType reports that value, and onCreateViewHolder inflates
 * the record layout for 0 and the title layout for any other value. onBindViewHolder then
 * dispatches on the holder's class. So each entity's viewType must agree with the fields it fills:
 * record rows use doorName, passTime and inOutFlag, and title rows use title.
 */
package com.galvito.module.room.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.galvito.app_baselib.utils.DateUtils
import com.galvito.module.room.R
import com.galvito.module.room.entity.CurrentRecordEntity

class CurrentRecordAdapter(context: Context) : RecyclerView.Adapter<CurrentRecordAdapter.ViewHolder>() {
    var items: MutableList<CurrentRecordEntity> = mutableListOf()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The holder's class was fixed in onCreateViewHolder from this position's viewType, so
        // checking the class here picks the matching setData.
        when (holder) {
            is ContentViewHolder -> holder.setData(items[position], position);
            else -> (holder as TitleViewHolder).setData(items[position].title!!)
        }
    }

    /**
     * This is a shared base type so onCreateViewHolder can return either row kind under one
     * generic type.
     */
    open inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class ContentViewHolder(itemView: View) : ViewHolder(itemView) {
        private var tv_address: TextView = itemView.findViewById(R.id.tv_address)
        private var tv_time: TextView = itemView.findViewById(R.id.tv_time)
        private var tv_type: TextView = itemView.findViewById(R.id.tv_type)

        fun setData(item: CurrentRecordEntity, position: Int) {
            tv_address.text = "出入口:" + item.doorName
            // passTime is formatted with DateUtils' formaterYMDHMS2 pattern and prefixed with a
            // fixed label.
            tv_time.text = "通行时间:" + DateUtils.getFormatedDate(item.passTime, DateUtils.formaterYMDHMS2, "")
            // inOutFlag 1 shows "入". Any other value, such as 0 or 2, shows "出".
            tv_type.text = if (item.inOutFlag == 1) "入" else "出"
        }
    }

    inner class TitleViewHolder(itemView: View) : ViewHolder(itemView) {
        private var tv_title: TextView = itemView.findViewById(R.id.tv_title)

        fun setData(title: String?) {
            // A null or empty title becomes an empty string.
            tv_title.text = if (TextUtils.isEmpty(title)) "" else title
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        // Only 0 selects the record layout. Any other value, such as 1 or -1, gets the title
        // layout.
        when (viewType) {
            0 -> {
                var view = LayoutInflater.from(parent!!.context).inflate(R.layout.item_pass_recor_list, parent, false)
                return ContentViewHolder(view)
            }
            else -> {
                var view = LayoutInflater.from(parent!!.context).inflate(R.layout.item_pass_recor_list_title, parent, false)
                return TitleViewHolder(view)
            }
        }

    }

    override fun getItemViewType(position: Int): Int {
        // The adapter stores no type of its own. Each entity's viewType decides which layout its
        // row gets.
        return items[position].viewType
    }

    fun setData(data: MutableList<CurrentRecordEntity>) {
        // Replaces the whole list and then rebinds everything, since row types may have changed at
        // any position.
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }
}
