/*
 * Shows a RecyclerView list of MemberEntity rows from item_member_list. Each row has a round
 * avatar loaded through GlideUtil, a name, and phone and relation lines that carry fixed label
 * prefixes. setData swaps in a new list and redraws it, but ignores a null list and keeps the
 * current rows. Row clicks and long clicks go through onItemClick and onItemLongClick to the
 * listeners registered through the setters. Nothing happens if no listener is set.
 */
package com.galvito.module.room.adapter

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
import com.galvito.module.room.R
import com.lib.common.entity.MemberEntity
import com.lib.common.utils.GlideUtil

@Deprecated("不要了")
class MemberListAdapter constructor(context: Context) : RecyclerView.Adapter<MemberListAdapter.ViewHolder>() {
    var mOnItemClickListener:OnChildItemClickListener? =null
    var mOnItemLongClickListener:OnChildItemLongClickListener? =null
    /**
     * The constructor's context is kept here because binding needs it for GlideUtil when loading
     * avatars.
     */
    var mContext:Context = context
    var items : MutableList<MemberEntity> = mutableListOf()
    override fun getItemCount(): Int {
            return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // position indexes items directly. This is valid because getItemCount returns items.size.
        holder.setData(items.get(position),position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent!!.context)
        val  view:View =inflater.inflate(R.layout.item_member_list,parent,false)
        return   ViewHolder(view)
    }
    /**
     * A null argument skips the whole block, so the old items stay and no redraw is triggered. An
     * empty list clears the rows.
     */
    public fun setData(data:List<MemberEntity>?){
        data?.let {
            items.clear()
            items.addAll(data)
            notifyDataSetChanged()
        }

    }

    open fun  onItemClick(view: View, positon: Int) {
        if (mOnItemClickListener != null) {
            // The listener gets the position and then the view, the reverse of this method's
            // parameter order.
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
        private val iv_user_avatar: ImageView = itemView.findViewById(R.id.iv_user_avatar) as ImageView
        private val tv_user_name: TextView = itemView.findViewById(R.id.tv_user_name) as TextView
        private val tv_user_phone: TextView = itemView.findViewById(R.id.tv_user_phone) as TextView
        private val tv_user_identity: TextView = itemView.findViewById(R.id.tv_user_identity) as TextView
        fun setData (item: MemberEntity, position: Int){
            // Listeners are replaced on each bind, so a recycled row reports the position of its
            // latest bind. Returning true below stops a long press from also firing the click.
            itemView.setOnLongClickListener(object : android.view.View.OnLongClickListener {
                override fun onLongClick(v: android.view.View): Boolean {
                    onItemLongClick(itemView, position)
                    return true
                }
            })
            itemView.setOnClickListener(object : android.view.View.OnClickListener {
                override fun onClick(v: android.view.View) {
                    onItemClick(itemView, position)
                }
            })


            // The avatar is loaded from faceImageId with the stored adapter context, not the row's
            // context.
            GlideUtil.ins().displayRoundPicture(mContext, item.faceImageId, iv_user_avatar)
            tv_user_name.text =if(TextUtils.isEmpty(item.name)) "" else item.name
            // The label prefix is always shown. For example, an empty phone shows just "手机号码:",
            // and "138" shows "手机号码:138".
            tv_user_phone.text=if(TextUtils.isEmpty(item.phone)) "手机号码:" else "手机号码:"+item.phone
            // This works the same way as the phone line: an empty relationName leaves only the
            // "关系:" label, so the row never shows stale text.
            tv_user_identity.text=if(TextUtils.isEmpty(item.relationName)) "关系:" else "关系:"+item.relationName


        }

    }

}
