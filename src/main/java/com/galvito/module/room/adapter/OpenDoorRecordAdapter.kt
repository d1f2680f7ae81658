/*
 * Lists open-door records, the Body entities, in a RecyclerView. Each row from
 * item_open_door_list_record shows a door name and a formatted pass time. onCreateViewHolder
 * always builds a ContentViewHolder, while the adapter is typed on the empty base ViewHolder.
 * onBindViewHolder therefore checks the holder's type before it binds. setData replaces the whole
 * list and redraws it.
 */
package com.galvito.module.room.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.galvito.app_baselib.utils.DateUtils
import com.galvito.module.room.R
import com.galvito.module.room.entity.Body

//开门记录
class OpenDoorRecordAdapter constructor(context: Context) : RecyclerView.Adapter<OpenDoorRecordAdapter.ViewHolder>() {
    var items : MutableList<Body> = mutableListOf()
    override fun getItemCount(): Int {
            return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Every holder created here is a ContentViewHolder, so this check passes. A new view type
        // would bind nothing until it gets its own branch.
        if (holder is OpenDoorRecordAdapter.ContentViewHolder) {
            holder.setData(items.get(position),position)
        }

    }
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent!!.context)
        val  view:View =inflater.inflate(R.layout.item_open_door_list_record,parent,false)
         return   ContentViewHolder(view)
        }
    /**
     * The list is cleared before adding, so calling setData twice shows only the second list.
     */
    public fun setData(data:List<Body>){
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }


     /**
      * This holder is open so that ContentViewHolder can extend it. It is the type the adapter's
      * generic signature uses.
      */
     open inner class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
    inner class ContentViewHolder constructor(itemView: View) : ViewHolder(itemView) {
        private val iv_head: ImageView = itemView.findViewById(R.id.iv_head) as ImageView
        private val tv_entry_name: TextView = itemView.findViewById(R.id.tv_entry_name) as TextView
        private val tv_entry_time: TextView = itemView.findViewById(R.id.tv_entry_time) as TextView

        fun setData (item: Body, position: Int){
            tv_entry_name.text =item.doorName
            // passTime is converted to a Long and formatted by DateUtils.getFormatedDate with the
            // formaterYMDHMS2 constant and an empty string as the third argument.
            tv_entry_time.text= DateUtils.getFormatedDate(item.passTime.toLong(), DateUtils.formaterYMDHMS2, "")

        }


    }



}
