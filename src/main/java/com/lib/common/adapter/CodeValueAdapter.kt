/*
 * Shows the names of a CodeValueEntity list in a RecyclerView. setData replaces the whole list and
 * redraws it. A row tap reports its current position and its view to the single
 * OnChildItemClickListener, if one is set.
 */
package com.lib.common.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galvito.app_baselib.listener.OnChildItemClickListener
import com.lib.common.R
import com.lib.common.entity.CodeValueEntity

/**
 * 码表列表：每行显示名称，点击回调位置
 */
class CodeValueAdapter : RecyclerView.Adapter<CodeValueAdapter.ViewHolder>() {

    /**
     * Public and mutable, so other code can change it directly, but this adapter is not told about
     * such changes.
     */
    var items: MutableList<CodeValueEntity> = mutableListOf()
    private var onItemClickListener: OnChildItemClickListener? = null

    fun setData(list: List<CodeValueEntity>?) {
        // A null list is ignored and keeps the current rows, while an empty list clears them.
        if (list != null) {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }
    }

    fun setOnItemClickListener(listener: OnChildItemClickListener) {
        this.onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_code_value, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvName.text = items[position].name
        // The position is read at tap time, so a row that moved after binding reports its current
        // index. During a layout change it can be NO_POSITION (-1).
        holder.itemView.setOnClickListener { onItemClickListener?.onChildItemClick(holder.adapterPosition, it) }
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
    }
}
