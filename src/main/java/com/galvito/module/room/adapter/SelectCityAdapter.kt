/*
 * Binds a list of city entries, each possibly null, into rows of the item_community layout and
 * passes row taps and long presses on to optional listeners. setData replaces the whole list and
 * redraws every row. onBindViewHolder hands each row its entry and position. The row's handlers
 * then call onItemClick or onItemLongClick with that position, and these pass it to whichever
 * listener has been set.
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
import com.galvito.module.room.entity.CityListByCommunityEntity

@Deprecated("不用了")
class SelectCityAdapter(context: Context) : RecyclerView.Adapter<SelectCityAdapter.ViewHolder>() {
    /**
     * 点击事件
     */
    var mOnItemClickListener: OnChildItemClickListener? = null

    /**
     * 长按点击事件
     */
    var mOnItemLongClickListener: OnChildItemLongClickListener? = null

    /**
     * Null entries are allowed: a null entry still counts in getItemCount, but binding skips it
     * and sets neither text nor handlers for that row.
     */
    var items: MutableList<CityListByCommunityEntity?> = arrayListOf()
    override fun getItemCount(): Int {
        return  items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(items[position],position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView adds the inflated row to the parent
        // itself.
        val view = LayoutInflater.from(parent!!.context).inflate(R.layout.item_community, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tv_tielt: TextView = itemView.findViewById(R.id.tv_tielt)
        fun setData(item: CityListByCommunityEntity?,position :Int) {
            item?.let {
                // The position is captured at bind time, so listeners get the index the row had in
                // items when it was last bound.
                itemView.setOnClickListener{
                    onItemClick(itemView,position)
                }
                itemView.setOnLongClickListener{
                    onItemLongClick(itemView,position)
                    // Returning true marks the long press as consumed, so no ordinary click
                    // follows it.
                    true
                }
                // A null or empty cityName shows as an empty string.
                tv_tielt.text = if (!TextUtils.isEmpty(it.cityName)) it.cityName else ""
            }
        }
    }

    /**
     * Copies the entries into items instead of keeping the caller's list, then redraws all rows.
     */
    fun setData(data: List<CityListByCommunityEntity?>){
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * [onItemClick]
     * 点击事件回调
     * @param view
     * [positon]
     */
    open fun onItemClick(view:View,positon : Int){
        // Does nothing when no listener is set; the listener receives the position first, then the
        // view.
        mOnItemClickListener?.onChildItemClick(positon,view)
    }

    /**
     * [onItemLongClick]
     * 长按事件回调
     * @param view
     * [positon]
     */
    fun onItemLongClick(view:View,positon : Int){
        mOnItemLongClickListener?.onClickItemLongClick(positon,view)
    }
    /**
     * [setOnItemClickListener]
     * item点击事件
     * @param listener OnChildItemClickListener
     */
    fun setOnItemClickListener(listener: OnChildItemClickListener) {
        mOnItemClickListener = listener
    }

    /**
     * [setOnItemLongClickListener]
     * item长按事件
     * @param listener OnChildItemLongClickListener
     */
    fun setOnItemLongClickListener(listener: OnChildItemLongClickListener) {
        mOnItemLongClickListener = listener
    }
}
