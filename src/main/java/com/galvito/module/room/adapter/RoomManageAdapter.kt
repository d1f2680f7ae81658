/*
 * Builds the room management list, with the current room in its own section above the other rooms.
 * setData rebuilds the base adapter's mList from data and, when myRoom is set, inserts myRoom
 * three times at the front. getItemViewType then marks positions 0 and 2 as title rows, and
 * onBindRViewHolder fills in either a title or the room details according to the type. myRoom must
 * be assigned before setData for the sections to appear.
 */
package com.galvito.module.room.adapter

import android.view.ViewGroup
import android.widget.TextView

import com.galvito.app_baselib.entity.RoomInfoEntity
import com.galvito.module.room.R
import com.galvito.module.room.enums.RoomAuthStates
import com.lib.common.base.RBaseAdapter
import com.lib.common.base.RViewHolder
import com.lib.common.enums.AccountTypes

/**
 * @Description 房屋管理列表
 */
class RoomManageAdapter : RBaseAdapter<RoomInfoEntity>() {
    /**
     * View type for the section headers. All other rows use the base adapter's type.
     */
    val TYPE_TITLE = 10
    var myRoom: RoomInfoEntity? = null
    override fun onCreateRViewHolder(parent: ViewGroup, viewType: Int): RViewHolder {
        if (viewType == TYPE_TITLE)
            return RViewHolder(R.layout.item_room_title, parent)
        return RViewHolder(R.layout.item_room_manage, parent)
    }

    override fun setData(data: List<RoomInfoEntity>?) {
        // The rebuild is skipped only when both myRoom and data are null, which leaves the old
        // rows shown. Example: two rooms with myRoom set give five rows: title, myRoom, title,
        // room, room.
        if (myRoom != null || data != null) {
            mList.clear()
            data?.run {
                mList.addAll(this)
            }
            // Positions 0 and 2 are section titles, position 1 is the current room
            myRoom?.run {
                mList.add(0, myRoom)
                mList.add(1, myRoom)
                mList.add(2, myRoom)
            }
            notifyDataSetChanged()
        }
    }

    override fun onBindRViewHolder(holder: RViewHolder?, position: Int, viewType: Int) {
        if (viewType == TYPE_TITLE) {
            // The title text is chosen by position alone: 0 gets the current-room heading and 2
            // gets the other-rooms heading.
            if (position == 0) holder!!.setText(R.id.tv_title, "当前房屋") else if (position == 2) holder!!.setText(R.id.tv_title, "其他房屋")
            return
        }
        val iv_room_name = holder!!.getView(R.id.iv_room_name) as TextView
        val iv_room_address = holder.getView(R.id.iv_room_address) as TextView
        val iv_room_status = holder.getView(R.id.iv_room_status) as TextView
        val iv_room_role = holder.getView(R.id.iv_room_role) as TextView
        val item = mList[position]
        iv_room_name.text = item?.community_name
        iv_room_address.text = item?.address
        // A null item or missing auth_type or account_type is parsed as 0.
        iv_room_status.text = RoomAuthStates.parse(item?.auth_type?: 0).name
        iv_room_role.text = AccountTypes.parse(item?.account_type?:0).getName()
    }

    override fun getItemViewType(position: Int): Int {
        if (myRoom != null) {
            if (position == 0 || position == 2) return TYPE_TITLE
        }
        return super.getItemViewType(position)
    }


}
