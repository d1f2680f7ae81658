/*
 * Shows a health QR code screen: on opening it requests the current user's code and a list of
 * family members. The presenter answers through callbacks that load the QR image URL with Glide
 * and fill a three-column grid of member names. Tapping a name requests that member's code by
 * uuid, rewrites the name and person-type labels, and moves the highlight from the previous name
 * to the tapped one. tvLastSelected is shared by the click handler and the adapter's row binding,
 * which highlights the member whose uuid matches the account's bindUuid.
 */
package com.galvito.module.room.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.TextView

import com.galvito.app_baselib.UserManage
import com.galvito.app_baselib.base.BaseAdapter
import com.galvito.app_baselib.listener.OnChildItemClickListener
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.module.room.mvp.contract.IMemberContract
import com.galvito.module.room.mvp.presenter.MemberPresenter
import com.galvito.module.user.R
import com.bumptech.glide.Glide
import com.lib.common.base.BaseHttpActivity
import com.lib.common.entity.MemberEntity
import com.lib.common.entity.MemberListEntity
import kotlinx.android.synthetic.main.activity_my_health_code.*

@Route(path = "/room/MyHealthCodeActivity")
class MyHealthCodeActivity:BaseHttpActivity(),IMemberContract.IView {
    lateinit var adapter:MemberListAdapter<MemberEntity>
    // Assigned in createPresenter, so initData and the click handler depend on createPresenter
    // having run first.
    lateinit var mPresenter:MemberPresenter
    // Starts as a detached TextView so the first click can restyle it without a null check. Row
    // binding or clicks later replace it with a real row's name view.
    lateinit var tvLastSelected: TextView

    override fun createPresenter(): IBaseContract.IPresenter {
        mPresenter = MemberPresenter(this,this)
        return mPresenter
    }

    override fun initData() {
        val houseCode = UserManage.getInstance().getRoomInfo()?.room_id
        val accountType = UserManage.getInstance().getAccountTypeInfo()?.accountType.toString()
        // A null uuid asks for the logged-in user's own code rather than a member's.
        mPresenter.getUserHealthCode(houseCode,accountType,null)
        mPresenter.getFamilyMemsList(1,1,50)
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_my_health_code
    }

    override fun initView() {
        tvLastSelected= TextView(this)
        mTitleBar.initTitleBar(this,getString(R.string.my_health_qrcode))
        showUserInfo()
        view_recyclerview.layoutManager = GridLayoutManager(this,3)
        adapter = MemberListAdapter<MemberEntity>(this)
        adapter.setOnItemClickListener(object : OnChildItemClickListener {
            override fun onChildItemClick(childPosition: Int, view: View) {
                val tvName =view.findViewById<TextView>(R.id.tv_username)
                // Tapping the name that is already highlighted does nothing, so no duplicate
                // request is sent.
                if(tvLastSelected!=tvName){
                    val houseCode = UserManage.getInstance().getRoomInfo()?.room_id
                    // The request type is "6" unless the account type is 2, which sends "3".
                    var accountType = "6"
                    val member = adapter.items[childPosition]
                    tv_username.text = member.name
                    val paraType = UserManage.getInstance().getAccountTypeInfo()
                    if(paraType != null && paraType.accountType == 2){
                        accountType = "3"
                    }
                    var accountStr = "租客家庭成员"
                    // Position 0 shows the account's own type name. Other positions show a
                    // family-member label: the owner-family text when the account type is 2 or 3,
                    // otherwise the tenant-family text.
                    if(childPosition == 0){
                        val info = UserManage.getInstance().getAccountTypeInfo()
                        info?.let {
                            tv_accounttype.text="人员类型:${it.accountTypeName}"
                        }
                    }else{
                        val info = UserManage.getInstance().getAccountTypeInfo()
                        if(info != null && info.accountType == 2){
                            accountStr = "业主家庭成员"
                        }else{
                            val info = UserManage.getInstance().getAccountTypeInfo()
                            if(info != null && info.accountType == 3){
                                accountStr = "业主家庭成员"
                            }
                        }
                        tv_accounttype.text="人员类型:$accountStr"
                    }
                    mPresenter.getUserHealthCode(houseCode,accountType,member.uuid)
                    tvName.setTextColor(resources.getColor(R.color.blue_bg_btn_selected))
                    tvName.setBackgroundResource(R.drawable.bg_qrcode_member_selected)
                    tvLastSelected?.let {
                        it.setTextColor(resources.getColor(R.color.gray_262626))
                    }
                    // The old name's style is reset before the reference moves, so only one name
                    // stays highlighted.
                    tvLastSelected.setBackgroundResource(R.drawable.bg_qrcode_member_normal)
                    tvLastSelected = tvName
                }
            }
        })
        view_recyclerview.adapter = adapter
    }
    private fun showUserInfo(){
        tv_username.text = UserManage.getInstance().getUserInfo()?.name
        // Plain let on a nullable value, so the null check inside is what guards the label.
        UserManage.getInstance().getAccountTypeInfo().let {
            if(it !=null){
                tv_accounttype.text="人员类型:${it.accountTypeName}"
            }
        }
        // A missing room makes the template print "null" as the address.
        tv_address.text="居住地址:${UserManage.getInstance().getRoomInfo()?.address}"
    }
    //获得的人员健康二维码地址
    override fun ongetUserHealthQrCode(qrCodeUrl: String) {
        Glide.with(this)
            .load(qrCodeUrl)
            .into(iv_qrcode)
    }

    //不存在人员健康二维码
    override fun noQrCode() {

    }

    override fun onFamilyMamsListRequest(entity: MemberListEntity) {
        // Replaces the grid contents with the response body; binding then re-marks the bound
        // member.
        adapter.setData(entity.body)
    }
    inner class MemberListAdapter<T>(context: Context): BaseAdapter<T>(context) {

        override fun getLayoutResourceId(): Int {
            return com.galvito.module.room.R.layout.item_qrcode_member
        }

        override fun initItem(view: ViewHolder, position: Int, item: T) {
            val data = item as MemberEntity
            val tvName = view.getView(com.galvito.module.room.R.id.tv_username) as TextView
             tvName.text = data.name
            val accountInfo = UserManage.getInstance().getAccountTypeInfo()
            // The nullable equals extension is true when both sides are null, so a missing
            // bindUuid matches a member whose uuid is null.
            if(accountInfo?.bindUuid.equals(data.uuid)){
                tvName.setTextColor(resources.getColor(R.color.blue_bg_btn_selected))
                tvName.setBackgroundResource(R.drawable.bg_qrcode_member_selected)
                // Records the bound member's view so the first click can clear its highlight.
                tvLastSelected = tvName
            }else{
                // Both styles are set explicitly because a recycled row may still carry the
                // selected look.
                tvName.setBackgroundResource(R.drawable.bg_qrcode_member_normal)
                tvName.setTextColor(resources.getColor(R.color.gray_262626))
            }
        }

    }
}
