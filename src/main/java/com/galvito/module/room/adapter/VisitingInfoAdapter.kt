/*
 * Binds visit records into rows that show the visitor's photo, name, start time, phone, party
 * size, plate, reason, status label and appointment window. setData sets both the list and a mode
 * number. In mode 3 each row shows a checkbox image, and tapping a row toggles its visitRecordId
 * in selectedVisiting and then redraws all rows. getSelectedVisitings turns that selection into
 * one comma-separated string. The selection is kept in the adapter and keyed by record id, not by
 * position, so it survives list reloads.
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
import com.galvito.app_baselib.utils.DateUtils
import com.galvito.module.room.R
import com.galvito.module.room.entity.VisitingInfoEntity
import com.lib.common.utils.GlideUtil

@Deprecated("不用了")
class VisitingInfoAdapter(context: Context) : RecyclerView.Adapter<VisitingInfoAdapter.ViewHolder>() {
    var mOnItemClickListener: OnChildItemClickListener? = null

    /**
     * 长按点击事件
     */
    var mOnItemLongClickListener: OnChildItemLongClickListener? = null
    var mContext = context
    /**
     * Mode shared by all rows: only the value 3 shows the checkbox and enables tap-to-select; any
     * other value hides the checkbox, and taps then do nothing.
     */
    var viewType = 0
    var items: MutableList<VisitingInfoEntity> = arrayListOf()
    /**
     * Ids of selected records, in the order they were tapped; setData never clears this list, so
     * ids stay selected after the list is replaced.
     */
    var selectedVisiting: MutableList<String> = mutableListOf()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        holder!!.setData(items[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent!!.context).inflate(R.layout.item_visiting_info_list, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val iv_select: ImageView = view.findViewById(R.id.iv_select)
        private val iv_user_avatar: ImageView = view.findViewById(R.id.iv_user_avatar)
        private val tv_user_name: TextView = view.findViewById(R.id.tv_user_name)
        private val tv_date: TextView = view.findViewById(R.id.tv_date)
        private val tv_user_phone: TextView = view.findViewById(R.id.tv_user_phone)
        private val tv_user_num: TextView = view.findViewById(R.id.tv_user_num)
        private val tv_user_number_plate: TextView = view.findViewById(R.id.tv_user_number_plate)
        private val tv_user_type: TextView = view.findViewById(R.id.tv_user_type)
        private val tv_status: TextView = view.findViewById(R.id.tv_status)
        private val tv_visiting_date: TextView = view.findViewById(R.id.tv_visiting_date)
        fun setData(data: VisitingInfoEntity, position: Int) {
            // The handler checks viewType when the row is tapped, not when it is bound, so it
            // follows whatever mode is current at that moment.
            itemView.setOnClickListener {
                if (viewType == 3){
                    if (selectedVisiting.contains(data.visitRecordId))
                        selectedVisiting.remove(data.visitRecordId)
                    else
                        selectedVisiting.add(data.visitRecordId)
                    // Redrawing all rows is what updates the tapped row's checkbox image, because
                    // that image is set only during binding.
                    notifyDataSetChanged()
                }
            }
            if (viewType == 3){
                iv_select.visibility = View.VISIBLE
            }else{
                iv_select.visibility = View.GONE
            }
            // The checked state is applied even while the checkbox is hidden, so a record selected
            // earlier shows as checked again once mode 3 is set.
            if (selectedVisiting.contains(data.visitRecordId)){
                iv_select.setBackgroundResource(R.mipmap.icon_selection)
            }else{
                iv_select.setBackgroundResource(R.mipmap.icon_unchecked)
            }
            //访客照片
            GlideUtil.ins().displayRoundPicture(mContext, data.picUrl,iv_user_avatar)
            tv_user_name.text = if (TextUtils.isEmpty(data.visitName)) "" else data.visitName
            if (!TextUtils.isEmpty(data.startTime)){
                // startTime holds a numeric timestamp as a string and is converted with toLong
                // before DateUtils formats it.
                tv_date.text = DateUtils.getDescriptiveData(data.startTime.toLong(),0)
            }else{
                tv_date.text = ""
            }
            tv_user_phone.text = if (TextUtils.isEmpty(data.phone)) "" else data.phone
            // The count is wrapped in the companion label, so "2" shows as 随行2人; an empty count
            // shows nothing.
            tv_user_num.text = if (TextUtils.isEmpty(data.accompanyCount)) "" else "随行${data.accompanyCount}人"
            tv_user_number_plate.text = if (TextUtils.isEmpty(data.carNumber)) "" else data.carNumber
            tv_user_type.text = if (TextUtils.isEmpty(data.visitCause)) "" else data.visitCause
            tv_status.text = if (TextUtils.isEmpty(data.status)) "" else getStatusNane(data.status)
            // The range is shown only when both appointment times are present; if either one is
            // missing, fixed text is shown instead.
            if (TextUtils.isEmpty(data.appointmentStartTime) || TextUtils.isEmpty(data.appointmentEndTime)){
                tv_visiting_date.text = "appointmentTime"
            }else{
                tv_visiting_date.text = "${DateUtils.getFormatedDate(data.appointmentStartTime.toLong(), DateUtils.formaterYMDHM, "")}" +
                        "  ~  " +
                        "${DateUtils.getFormatedDate(data.appointmentEndTime.toLong(), DateUtils.formaterYMDHM, "")}"
            }
        }

        /**
         * Maps a status code string to a fixed label. Codes 2 and 7 give the same label, and any
         * code outside 0 to 7 gives an empty string.
         */
        private fun getStatusNane(status: String): String {
            when(status){
                "0" -> {return "已删除"}//已删除
                "1" -> {return "已访问"}//已访问
                "2" -> {return "已同意"}//已同意
                "3" -> {return "待审批"}//待审批
                "4" -> {return "拒绝"}//拒绝
                "5" -> {return "失效"}//失效
                "6" -> {return "待同意"}//待同意
                "7" -> {return "已同意"}//已同意
                else -> {return ""}
            }
        }
    }

    /**
     * viewType is stored before the null check, so a null list still changes the mode but leaves
     * items unchanged and triggers no redraw.
     */
    fun setData(data: MutableList<VisitingInfoEntity>?,viewType : Int) {
        this.viewType = viewType
        data?.let {
            items.clear()
            items.addAll(it)
            notifyDataSetChanged()
        }
    }
    /**
     * Appends each id after a comma, in selection order, so ["a","b"] gives "a,b" and an empty
     * selection gives an empty string.
     */
    fun getSelectedVisitings():String{
        var visitings = ""
        if (selectedVisiting.isNotEmpty()){
            for (i in 0 until selectedVisiting.size){
                visitings = if (TextUtils.isEmpty(visitings)){
                    selectedVisiting[i]
                }else{
                    "$visitings,${selectedVisiting[i]}"
                }
            }
        }
        return visitings
    }

    /**
     * [onItemClick]
     * 点击事件回调
     * @param view
     * [positon]
     */
    open fun onItemClick(view: View, positon : Int){
        // Passes the position and the view to the click listener, if one is set.
        mOnItemClickListener?.onChildItemClick(positon,view)
    }

    /**
     * [onItemLongClick]
     * 长按事件回调
     * @param view
     * [positon]
     */
    fun onItemLongClick(view: View, positon : Int){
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
