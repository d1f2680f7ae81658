/*
 * Generic RecyclerView adapter in which subclasses give one layout id and an initItem callback
 * that fills a row from its item. Every view type inflates the same layout. onBindViewHolder sends
 * the item to ViewHolder.bindForecast, which calls initItem and then ties row clicks and long
 * clicks to the adapter's listener fields. The ViewHolder keeps the child views it has found by id
 * so later binds skip findViewById.
 */
package com.galvito.app_baselib.base

import android.content.Context
import android.support.v4.util.SparseArrayCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galvito.app_baselib.listener.OnChildItemClickListener
import com.galvito.app_baselib.listener.OnChildItemLongClickListener

abstract class BaseAdapter<T>(var context: Context) : RecyclerView.Adapter<BaseAdapter<T>.ViewHolder>() {
    var items: MutableList<T> = mutableListOf()
    var mOnItemClickListener: OnChildItemClickListener? = null
    var mOnItemLongClickListener: OnChildItemLongClickListener? = null

    override fun onBindViewHolder(holder: BaseAdapter<T>.ViewHolder, position: Int) {
        return holder.bindForecast(items[position], position)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * This is open so subclasses can handle clicks themselves. The position given is the one
     * captured when the row was last bound.
     */
    open fun onItemClick(view: View, positon: Int) {
        mOnItemClickListener?.onChildItemClick(positon, view)
    }

    fun onItemLongClick(view: View, positon: Int) {
        mOnItemLongClickListener?.onClickItemLongClick(positon, view)
    }

    abstract fun getLayoutResourceId(): Int

    abstract fun initItem(view: ViewHolder, position: Int, item: T)

    /**
     * 设置数据
     */
    fun setData(list: List<T>?) {
        // A null list is ignored and the current rows and display stay as they are. An empty list
        // clears every row.
        if (list != null) {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseAdapter<T>.ViewHolder {
        // attachToRoot is false because RecyclerView adds the inflated row to the parent itself.
        val view = LayoutInflater.from(context).inflate(getLayoutResourceId(), parent, false)
        return ViewHolder(view)
    }

    /**
     * 设置Item点击
     */
    fun setOnItemClickListener(listener: OnChildItemClickListener) {
        this.mOnItemClickListener = listener
    }

    /**
     * 设置Item长按事件
     */
    fun setOnItemLongClickListener(listener: OnChildItemLongClickListener) {
        this.mOnItemLongClickListener = listener
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        //缓存已查找的子View
        private val mViews = SparseArrayCompat<View>()

        fun <V : View> getView(res: Int): V {
            // The first lookup of an id searches itemView and stores the result, and later calls
            // return the stored view. An id missing from the layout makes the !! throw.
            var view: View? = mViews.get(res)
            if (null == view) {
                view = itemView.findViewById(res)
                mViews.put(res, view!!)
            }
            return view as V
        }

        /**
         * 绑定数据
         * @param item
         */
        fun bindForecast(item: T, position: Int) {
            initItem(this, position, item)
            //点击事件
            itemView.setOnClickListener { onItemClick(itemView, position) }
            itemView.setOnLongClickListener {
                onItemLongClick(itemView, position)
                // Returning true marks the long press as handled, so a normal click is not also
                // delivered after it.
                true
            }
        }
    }
}
