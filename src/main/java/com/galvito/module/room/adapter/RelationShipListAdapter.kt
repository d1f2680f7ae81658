/*
 * Shows relationship entries in a RecyclerView, one text row per entry taken from relationName,
 * and forwards row taps and long presses to optional listeners. setData replaces the whole backing
 * list and redraws every row. onBindViewHolder passes each entity and its position to the holder,
 * which wires both click handlers back to the adapter's onItemClick and onItemLongClick. Listeners
 * can be set at any time, and clicks are dropped while they are null.
 */
package com.galvito.module.room.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.galvito.app_baselib.listener.OnChildItemClickListener
import com.galvito.app_baselib.listener.OnChildItemLongClickListener
import com.galvito.module.room.R
import com.galvito.module.room.entity.RelationShipEntity

class RelationShipListAdapter(context: Context) : RecyclerView.Adapter<RelationShipListAdapter.ViewHolder>() {
    /**
     * getItemCount and binding read this list directly, so changes made to it outside setData show
     * only after a notify call.
     */
    var items: MutableList<RelationShipEntity> = mutableListOf()
    var mOnItemClickListener: OnChildItemClickListener? = null
    var mOnItemLongClickListener: OnChildItemLongClickListener? = null

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(items[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_community, parent, false))
    }


    /**
     * Copies the elements instead of keeping the caller's list, so later changes to that list do
     * not alter the rows. An empty list clears the view.
     */
    fun setData(data: List<RelationShipEntity>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Called from a row's click handler with the position captured at bind time. It does nothing
     * when no listener is set.
     */
    fun onItemClick(view: View, positon: Int) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener!!.onChildItemClick(positon, view)
        }
    }

    fun onItemLongClick(view: View, positon: Int) {
        if (mOnItemLongClickListener != null) {
            mOnItemLongClickListener!!.onClickItemLongClick(positon, view)
        }

    }

    fun setOnItemClickListener(listener: OnChildItemClickListener) {
        this.mOnItemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: OnChildItemLongClickListener) {
        this.mOnItemLongClickListener = listener
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tv_tielt: TextView = itemView.findViewById(R.id.tv_tielt)

        /**
         * The listeners are reassigned on every bind because a recycled holder gets a new item and
         * position.
         */
        fun setData(item: RelationShipEntity, position: Int) {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    onItemClick(itemView, position)
                }

            })
            itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(view: View): Boolean {
                    onItemLongClick(itemView, position)
                    // Returning true consumes the long press.
                    return true
                }
            })
            // A null or empty relationName is shown as an empty string.
            tv_tielt.setText(if (TextUtils.isEmpty(item.relationName)) "" else item.relationName)
        }

    }
}
