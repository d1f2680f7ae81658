/*
 * Shows building units in a RecyclerView, one text row per unit, and passes taps and long presses
 * on a row to listeners set from outside. setData replaces the backing list and asks for a full
 * rebind. onBindViewHolder gives each unit and its position to the inner ViewHolder, which fills
 * the text and wires the row back to onItemClick and onItemLongClick. Both listeners are optional.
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
import com.galvito.module.room.entity.BuildUnitEntity

@Deprecated("不用了")
class BuildingListAdapter(context: Context) : RecyclerView.Adapter<BuildingListAdapter.ViewHolder>() {
    /**
     * The ViewHolder reads this list at bind time, so changing it without a notify call leaves the
     * rows on screen out of date.
     */
    var items: MutableList<BuildUnitEntity> = mutableListOf()
    var mOnItemClickListener: OnChildItemClickListener? = null
    var mOnItemLongClickListener: OnChildItemLongClickListener? = null

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(items[position], position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var tv_tielt: TextView = itemView.findViewById(R.id.tv_tielt)
        fun setData(item: BuildUnitEntity, position: Int) {
            // Handlers are set again on every bind, so a recycled row reports its current position
            // and not the one it had before.
            itemView.setOnClickListener {
                onItemClick(itemView, position)
            }
            itemView.setOnLongClickListener {
                onItemLongClick(itemView, position)
                // Returning true consumes the long press even when no listener is set, so a plain
                // click does not also fire.
                true
            }
            // Uses treeUnitName and falls back to unitName when it is null or empty. For example,
            // treeUnitName "" with unitName "A" shows "A".
            tv_tielt.text = if (TextUtils.isEmpty(item.treeUnitName)) item.unitName else item.treeUnitName
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is passed
        // only for layout params, and a null parent throws here.
        var view = LayoutInflater.from(parent!!.context).inflate(R.layout.item_community, parent, false)
        return ViewHolder(view)
    }

    fun setData(data: MutableList<BuildUnitEntity>) {
        // Copies the caller's elements into this adapter's own list, so later changes to the
        // caller's list do not reach the adapter.
        this.items.clear()
        this.items.addAll(data)
        notifyDataSetChanged()
    }

    open fun onItemClick(view: View, positon: Int) {
        // Does nothing when no listener is set. The listener receives the position first, then the
        // view.
        mOnItemClickListener?.onChildItemClick(positon, view)
    }

    fun onItemLongClick(view: View, positon: Int) {
        mOnItemLongClickListener?.onClickItemLongClick(positon, view)
    }

    fun setOnItemClickListener(listener: OnChildItemClickListener) {
        this.mOnItemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: OnChildItemLongClickListener) {
        this.mOnItemLongClickListener = listener
    }
}
