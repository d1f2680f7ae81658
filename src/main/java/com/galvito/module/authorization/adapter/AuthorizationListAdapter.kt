/*
 * Shows AuthorizationEntity records in a RecyclerView, one row per record with a round avatar,
 * name, phone and relation type. setData replaces the shared items list and redraws every row.
 * onBindViewHolder passes each record and its position to the inner ViewHolder, which fills the
 * row and sends taps back to onItemClick and onItemLongClick. Those calls go to whichever
 * listeners were set through the two setters, and do nothing when none is set.
 */
package com.galvito.module.authorization.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.galvito.app_baselib.listener.OnChildItemClickListener
import com.galvito.app_baselib.listener.OnChildItemLongClickListener
import com.galvito.module.authorization.R
import com.galvito.module.authorization.entity.AuthorizationEntity
import com.lib.common.utils.GlideUtil

@Deprecated("不用了")
class AuthorizationListAdapter(context: Context) :
    RecyclerView.Adapter<AuthorizationListAdapter.ViewHolder>() {
    var mContext: Context = context
    var mOnItemClickListener: OnChildItemClickListener? = null
    var mOnItemLongClickListener: OnChildItemLongClickListener? = null
    /**
     * Backing list for getItemCount and onBindViewHolder; code that edits it directly must notify
     * the adapter itself.
     */
    var items: MutableList<AuthorizationEntity> = ArrayList()
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(items[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(parent!!.context)
                .inflate(R.layout.item_authorization_member_list, parent, false)
        return ViewHolder(view)
    }

    /**
     * Copies data into items instead of keeping the caller's list, then redraws every row; an
     * empty list leaves no rows.
     */
    fun setData(data: List<AuthorizationEntity>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Inner so it can use mContext and the adapter's click methods.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private var iv_user_avatar: ImageView = view.findViewById(R.id.iv_user_avatar)
        private var tv_user_name: TextView = view.findViewById<TextView>(R.id.tv_user_name)
        private var tv_user_phone: TextView = view.findViewById<TextView>(R.id.tv_user_phone)
        private var tv_user_identity: TextView = view.findViewById(R.id.tv_user_identity)

        fun setData(item: AuthorizationEntity, position: Int) {
            // Listeners are set again on each bind because holders are reused for other rows.
            itemView.setOnLongClickListener {
                onItemLongClick(itemView, position)
                // Returning true consumes the long press, so the plain click does not also fire.
                true
            }
            itemView.setOnClickListener { onItemClick(itemView, position) }
            GlideUtil.ins().displayRoundPicture(mContext, item.faceImageId, iv_user_avatar)
            tv_user_name.text = item.name
            // An empty phone shows only the label with nothing after it; the identity line below
            // does the same for relationName.
            tv_user_phone.text =
                "手机号码:" + (if (TextUtils.isEmpty(item.phone)) "" else item.phone)
            tv_user_identity.text =
                "身份类型:" + if (TextUtils.isEmpty(item.relationName)) "" else item.relationName
        }
    }

    open fun onItemClick(view: View, positon: Int) {
        // The listener gets the position first, then the view; with no listener set, the tap is
        // ignored.
        mOnItemClickListener?.onChildItemClick(positon, view)
    }

    fun onItemLongClick(view: View, positon: Int) {
        mOnItemLongClickListener?.onClickItemLongClick(positon, view)
    }

    fun setOnItemClickListener(listener: OnChildItemClickListener) {
        mOnItemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: OnChildItemLongClickListener) {
        mOnItemLongClickListener = listener
    }

}
