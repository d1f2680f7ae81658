/*
 * Shows a list of HouseDoorEntity rows in a RecyclerView, each row inflated from item_community
 * and showing only the door name. setData replaces the whole backing list and redraws everything,
 * and binding then gives each row its entity and position. A click or long click on a row goes to
 * the adapter's onItemClick or onItemLongClick, which pass it on to the listener registered
 * through the setters, or do nothing if none is set.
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
import com.galvito.module.room.entity.HouseDoorEntity

@Deprecated("不用了")
class HouseDoorListAdapter constructor(context: Context) : RecyclerView.Adapter<HouseDoorListAdapter.ViewHolder>() {
    var  mOnItemClickListener:OnChildItemClickListener?=null
    var  mOnItemLongClickListener:OnChildItemLongClickListener?=null
    /**
     * items is the only data source: getItemCount reports its size and onBindViewHolder indexes
     * it, so the two stay in step.
     */
    var items : MutableList<HouseDoorEntity> = mutableListOf()
    override fun getItemCount(): Int {
            return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(items.get(position),position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        // parent is force-unwrapped, so a null parent throws here. attachToRoot is false because
        // RecyclerView attaches the row itself.
        val inflater = LayoutInflater.from(parent!!.context)
        val  view:View =inflater.inflate(R.layout.item_community,parent,false)
        return   ViewHolder(view)
    }
    /**
     * addAll copies the elements into items, so later changes to the caller's list are not shown
     * until setData is called again.
     */
    public fun setData(data:List<HouseDoorEntity>){
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    open fun  onItemClick(view: View, positon: Int) {
        if (mOnItemClickListener != null) {
            // The listener takes the position first and the view second, the reverse of this
            // method's parameters.
            mOnItemClickListener!!.onChildItemClick(positon, view)
        }
    }

    fun onItemLongClick(view: View, positon: Int) {
        if (mOnItemLongClickListener != null) {
            mOnItemLongClickListener!!.onClickItemLongClick(positon, view)
        }
    }
    fun setOnItemClickListener(listener: OnChildItemClickListener) {
        mOnItemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: OnChildItemLongClickListener) {
        mOnItemLongClickListener = listener
    }


    inner class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tv_tielt: TextView = itemView.findViewById(R.id.tv_tielt) as TextView
        fun setData (item: HouseDoorEntity,position: Int){
            // Both listeners are set again on every bind, so a recycled view reports the position
            // from its latest bind.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: android.view.View) {
                    onItemClick(itemView, position)
                }
            })
            itemView.setOnLongClickListener(object : android.view.View.OnLongClickListener {
                override fun onLongClick(view: android.view.View): Boolean {
                    onItemLongClick(itemView, position)
                    // Returning true marks the long press as handled, so the plain click listener
                    // does not also fire for it.
                    return true
                }
            })
            // A null or empty doorName shows an empty text instead of leaving the recycled view's
            // old text.
            tv_tielt.text=if(TextUtils.isEmpty(item.doorName)) "" else item.doorName

        }

    }

}
