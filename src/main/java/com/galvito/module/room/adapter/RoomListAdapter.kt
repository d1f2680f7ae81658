/*
 * Lists rooms with their community name, address and account-type label, and marks one row as
 * selected. The selection is held in selectionRoomId. setData seeds it from the room stored in
 * UserManage, checkSelectedState can move it to the first room with a non-empty id when it matches
 * no item, and getSelectItem reads it back. Binding compares each row's room_id with
 * selectionRoomId to pick the checked or unchecked icon. Row taps reach the click listener with
 * the position bound at that time.
 */
package com.galvito.module.room.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.galvito.app_baselib.UserManage
import com.galvito.app_baselib.entity.RoomInfoEntity
import com.galvito.app_baselib.listener.OnChildItemClickListener
import com.galvito.app_baselib.listener.OnChildItemLongClickListener
import com.galvito.module.room.R
import com.lib.common.enums.AccountTypes

class RoomListAdapter(context: Context) : RecyclerView.Adapter<RoomListAdapter.ViewHolder>() {
    var items: MutableList<RoomInfoEntity> = mutableListOf()
    /**
     * Null means no selection, and binding then draws position 0 as checked.
     */
    var selectionRoomId: String? = null
    var selected: Boolean = false
    var mOnItemClickListener: OnChildItemClickListener? = null
    var mOnItemLongClickListener: OnChildItemLongClickListener? = null
    /**
     * Written during binding whenever a row is drawn as checked.
     */
    private var selectedPosition = -1

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(items[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_room_list, parent, false))
    }


    /**
     * Resets the selection to the current room from UserManage, or to null when it reports no
     * room, so the redraw uses the new selection.
     */
    fun setData(data: List<RoomInfoEntity>) {
        items.clear()
        items.addAll(data)
        selectionRoomId = if (UserManage.getInstance().isRoomNotEmpty()) UserManage.getInstance().roomInfo?.room_id else null
        notifyDataSetChanged()
    }

    private fun setCheckedItemPositoin(position: Int) {
        this.selectedPosition = position;
    }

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

    /**
     * Does not call notifyDataSetChanged, so a changed selection shows only on the next bind.
     * Example: selectionRoomId "A" with item ids "B" and "C" finds no match, so the selection
     * becomes "B". A null selection also matches nothing and is replaced the same way. An empty
     * list leaves the selection untouched.
     */
    fun checkSelectedState() {
        if (items.size > 0) {
            var isHasPick = false
            items.forEach {
                if (it.room_id.isNotEmpty() && selectionRoomId == it.room_id) isHasPick = true;
            }
            // Fall back to the first room with an id when the selected one is missing
            if (!isHasPick) items.forEach {
                if (it.room_id.isNotEmpty()) {
                    selectionRoomId = it.room_id
                    // Leaves the method at the first non-empty id, so later rooms are not
                    // considered.
                    return
                }
            }
        }
    }

    /**
     * Prefers the room whose id matches selectionRoomId, otherwise the first item.
     */
    fun getSelectItem(): RoomInfoEntity? {
        // If selectionRoomId matches no item, this falls through to the first item. An empty list
        // yields null.
        if (selectionRoomId != null) items.firstOrNull { it.room_id == selectionRoomId }?.let { return it }
        return if (items.size > 0) items[0] else null
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tv_community_name: TextView = itemView.findViewById(R.id.tv_community_name)
        private val tv_address: TextView = itemView.findViewById(R.id.tv_address)
        private val tv_identity: TextView = itemView.findViewById(R.id.tv_identity)
        private val iv_selection: ImageView = itemView.findViewById(R.id.iv_selection)

        /**
         * Only a click listener is attached here, so rows in this adapter never trigger
         * onItemLongClick.
         */
        fun setData(item: RoomInfoEntity, position: Int) {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    onItemClick(itemView, position)
                }

            })
            tv_community_name.text = item.community_name;
            tv_address.text = item.address
            // The identity label is hidden while UserManage has no account type info. Otherwise it
            // shows the name that AccountTypes maps from the item's account_type.
            if (UserManage.getInstance().accountTypeInfo == null) tv_identity.visibility = View.GONE else {
                tv_identity.visibility = View.VISIBLE
                tv_identity.text = AccountTypes.parse(item.account_type).getName()
            }

            // With no selection, only row 0 is checked. Otherwise a row is checked only when its
            // room_id equals selectionRoomId. Example: selection "B" with ids "A" and "B" checks
            // row 1 and unchecks row 0. Every branch sets an icon because recycled views keep
            // their old background.
            if (selectionRoomId == null) if (position == 0) {
                iv_selection.setBackgroundResource(R.mipmap.icon_selection)
                setCheckedItemPositoin(position)
            } else iv_selection.setBackgroundResource(R.mipmap.icon_unchecked)
            else if (selectionRoomId == item.room_id) {
                iv_selection.setBackgroundResource(R.mipmap.icon_selection)
                setCheckedItemPositoin(position)
            } else iv_selection.setBackgroundResource(R.mipmap.icon_unchecked)
        }

    }
}
