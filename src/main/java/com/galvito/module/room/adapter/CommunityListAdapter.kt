/*
 * Lists communities in a RecyclerView as single text rows and passes row taps and long presses to
 * optional external listeners. Callers hand a full list to setData, which replaces the contents
 * and triggers a complete rebind. Each bound ViewHolder sets its text and routes clicks through
 * the adapter's onItemClick and onItemLongClick, which call whichever listener is set.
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
import com.galvito.module.room.entity.CommunityEntity

@Deprecated("不用了")
class CommunityListAdapter(context: Context) : RecyclerView.Adapter<CommunityListAdapter.ViewHolder>() {
    /**
     * The rows are backed by this list, and it is only safe to change through setData, which also
     * notifies the view.
     */
    var items: MutableList<CommunityEntity> = mutableListOf()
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
        fun setData(item: CommunityEntity, position: Int) {
            // Listeners are reattached on each bind because views are recycled. The lambda
            // captures the position of the item being bound now.
            itemView.setOnClickListener {
                onItemClick(itemView, position)
            }
            itemView.setOnLongClickListener {
                onItemLongClick(itemView, position)
                // Returning true marks the long press as handled, so no click follows it, whether
                // or not a listener exists.
                true
            }
            // A null or empty communityName shows as an empty string.
            tv_tielt.text = if (TextUtils.isEmpty(item.communityName)) "" else item.communityName
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        // A null parent throws here. attachToRoot is false because RecyclerView adds the row
        // itself.
        var view = LayoutInflater.from(parent!!.context).inflate(R.layout.item_community, parent, false)
        return ViewHolder(view)
    }

    fun setData(data: MutableList<CommunityEntity>) {
        // Clearing before addAll makes this a full replacement and not an append.
        // notifyDataSetChanged then rebinds every visible row.
        this.items.clear()
        this.items.addAll(data)
        notifyDataSetChanged()
    }

    open fun onItemClick(view: View, positon: Int) {
        mOnItemClickListener?.onChildItemClick(positon, view)
    }

    fun onItemLongClick(view: View, positon: Int) {
        // This is skipped silently until setOnItemLongClickListener has been called.
        mOnItemLongClickListener?.onClickItemLongClick(positon, view)
    }

    fun setOnItemClickListener(listener: OnChildItemClickListener) {
        this.mOnItemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: OnChildItemLongClickListener) {
        this.mOnItemLongClickListener = listener
    }
}
