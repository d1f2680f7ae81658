/*
 * Shows the members of the current room in a refreshable list backed by MemberPresenter, as either
 * family members (type 1) or tenants (type 2). initView reads the type from arguments, builds the
 * empty view and adapter, and starts the first load. Pull-to-refresh, UpdataMemberEvent and a
 * successful delete all reload through getMemberList. The presenter answers with
 * onFamilyMamsListRequest or onHttpFail, and both stop the spinner. Row buttons open AddMemberAct
 * for editing, or ask for confirmation and then request removal. EventBus registration lasts from
 * initView to onDestroyView.
 */
package com.galvito.module.room.fragment

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.galvito.app_baselib.UserManage
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.utils.DateUtils
import com.galvito.app_baselib.utils.ToastUtil
import com.galvito.module.room.R
import com.galvito.module.room.activity.member.AddMemberAct
import com.galvito.module.room.mvp.contract.IMemberContract
import com.galvito.module.room.mvp.presenter.MemberPresenter
import com.lib.common.base.BaseHttpFragment
import com.lib.common.base.RBaseAdapter
import com.lib.common.base.RViewHolder
import com.lib.common.entity.MemberEntity
import com.lib.common.entity.MemberListEntity
import com.lib.common.event.UpdataMemberEvent
import com.lib.common.event.UpdataUserIdentityEvent
import com.lib.common.utils.DialogUtils
import com.lib.common.utils.GlideUtil

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.fragment_member_list.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 成员列表页面
 */
class MemberListFragment : BaseHttpFragment(), IMemberContract.IView {


    companion object {
        @JvmStatic
        fun newInstance(memberType: Int): MemberListFragment {
            val memberListFragment = MemberListFragment()
            val bundle = Bundle()
            // The type goes into arguments rather than a field, so initView can still read it
            // after the system recreates the fragment.
            bundle.putInt(MEMBER_TYPE, memberType)
            memberListFragment.arguments = bundle
            return memberListFragment
        }

        const val MEMBER_TYPE = "MEMBER_TYPE"
    }

    /**
     * Assigned only in createPresenter, and getMemberList and the delete callback depend on it.
     */
    lateinit var menberPresenter: MemberPresenter
    lateinit var adapter: MemberListAdapter
    //1-家庭成员 2-租客
    var memberType = 1

    /**
     * Returns the same instance the fragment keeps, so the base class and the fragment share one
     * presenter.
     */
    override fun createPresenter(): IBaseContract.IPresenter? {
        menberPresenter = MemberPresenter(context, this)
        return menberPresenter
    }


    override fun getContentViewResId(): Int {
        return R.layout.fragment_member_list
    }

    override fun initView(view: View?) {
        // EventBus throws if an already registered subscriber registers again, so this check
        // guards against repeated initView calls.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // Bundle.getInt gives 0 for a missing key, and 0 falls into the tenant branches, both in
        // the labels and in row binding.
        memberType = arguments?.getInt(MEMBER_TYPE)!!
        // Must come after memberType is set, because the empty-view labels depend on it.
        initEmptyView()
        mRecyclerView.layoutManager = LinearLayoutManager(activity!!)
        adapter = MemberListAdapter()
        mRecyclerView.adapter = adapter
        swipe_refresh_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getMemberList()
            }
        })
        // Posting defers the first load until the layout has been attached, so the spinner can
        // actually show while the request runs.
        swipe_refresh_layout.post(object : Runnable {
            override fun run() {
                swipe_refresh_layout.isRefreshing = true
                getMemberList()
            }
        })
        // Any missing part, or a missing roomInfo, becomes empty text, and the parts are joined
        // with no separators. For example, community "A" and building "3" with the rest null give
        // "A3".
        val roomInfo = UserManage.getInstance().roomInfo
        val sb = StringBuilder()
        sb.append(roomInfo?.community_name ?: "")
            .append(roomInfo?.periods_name ?: "")
            .append(roomInfo?.build_name ?: "")
            .append(roomInfo?.unit_name ?: "")
            .append(roomInfo?.door_name ?: "")
        val mtitleAddress = sb.toString()

        tv_address.text = mtitleAddress
    }

    override fun initData() {
    }

    private fun initEmptyView() {
        view_empty.findViewById<ImageView>(R.id.empty_img).setBackgroundResource(R.mipmap.bg_empty_member)
        view_empty.findViewById<TextView>(R.id.empty_text).text = "目前没有任何${getIdentityTxt()}"
        view_empty.findViewById<TextView>(R.id.empty_btn).text = "添加${getIdentityTxt()}"
        // Adding from the empty state opens AddMemberAct with the current member type.
        view_empty.findViewById<TextView>(R.id.empty_btn).setOnClickListener {
            AddMemberAct.launch(context, memberType)
        }
    }

    /**
     * Type 2 still reads as family when the account type is 5 or 6. For example, type 2 with
     * account type 5 gives "家人", and with account type 3 gives "租客". For type 2, accountTypeInfo
     * must be non-null here.
     */
    private fun getIdentityTxt(): String {
        return when (memberType) {
            1 -> "家人"
            2 -> {
                if (UserManage.getInstance().accountTypeInfo!!.accountType == 5 || UserManage.getInstance().accountTypeInfo!!.accountType == 6) "家人" else "租客"
            }
            else -> "租客"
        }
    }

    private fun getMemberList() {
        // Always asks for page 1 with 100 items and has no paging, so at most the first 100
        // members appear.
        menberPresenter.getFamilyMemsList(memberType, 1, 100)
    }

    inner class MemberListAdapter : RBaseAdapter<MemberEntity>() {
        override fun onCreateRViewHolder(parent: ViewGroup?, viewType: Int): RViewHolder {
            return RViewHolder(R.layout.item_member_list, parent)
        }

        override fun onBindRViewHolder(holder: RViewHolder?, position: Int, viewType: Int) {
            val iv_user_avatar = holder!!.getView(R.id.iv_user_avatar) as ImageView
            val tv_user_name = holder.getView(R.id.tv_user_name) as TextView
            val tv_user_phone = holder.getView(R.id.tv_user_phone) as TextView
            val tv_user_identity = holder.getView(R.id.tv_user_identity) as TextView
            val tv_user_time = holder.getView(R.id.tv_user_time) as TextView
            val tv_user_edit = holder.getView(R.id.tv_user_edit) as TextView
            val tv_user_del = holder.getView(R.id.tv_user_del) as TextView
            // mList is the data last passed to adapter.setData in onFamilyMamsListRequest.
            val item = mList[position]

            GlideUtil.ins().displayRoundPicture(context, item.faceImageId, iv_user_avatar)
            tv_user_name.text = if (TextUtils.isEmpty(item.name)) "" else item.name
            // A missing phone shows as "-", while a missing name shows as blank.
            tv_user_phone.text = if (TextUtils.isEmpty(item.phone)) "-" else item.phone
            // Family rows show the relation. Every other type hides the identity view, with
            // INVISIBLE keeping its space, and shows the validity period instead.
            if (memberType == 1) {
                tv_user_identity.text =
                    if (TextUtils.isEmpty(item.relationName)) "关系：" else "关系：" + item.relationName
            } else {
                tv_user_identity.visibility = View.INVISIBLE
                tv_user_time.visibility = View.VISIBLE
                // A period appears only when both stamps are present, and each must parse with
                // toLong. If either is missing, the row shows "-".
                if (!TextUtils.isEmpty(item.validityStartTime) && !TextUtils.isEmpty(item.validityEndTime)) {
                    val validityStartTime = DateUtils.getFormatedDate(
                        item.validityStartTime.toLong(),
                        DateUtils.formaterYMDHMS3,
                        ""
                    )
                    val validityEndTime = DateUtils.getFormatedDate(
                        item.validityEndTime.toLong(),
                        DateUtils.formaterYMDHMS3,
                        ""
                    )
                    tv_user_time.text = "$validityStartTime - $validityEndTime"
                } else {
                    tv_user_time.text = "-"
                }
            }

            // Editing does nothing at all when accountTypeInfo is absent, and it only shows a
            // toast when the member has no uuid.
            tv_user_edit.setOnClickListener {
                val accountTypeInfo = UserManage.getInstance().accountTypeInfo
                if (accountTypeInfo != null) {

                    if (item.uuid == null) {
                        ToastUtil.showLong(R.string.member_is_null)
                        return@setOnClickListener
                    }

                    // isSelf is passed on so the edit screen can tell whether the member is the
                    // current user.
                    AddMemberAct.launch(
                        context,
                        item.uuid,
                        memberType,
                        item.isSelf
                    )
                }
            }

            tv_user_del.setOnClickListener {

                // A user's own entry cannot be deleted, so this shows a toast instead of a dialog.
                if (item.isSelf) {
                    showToast("您不能删除自己哦!")
                } else {
                    // Confirming shows the loading dialog and requests removal. The dialog is
                    // closed later by onRemoveFamilyMemInfoRequest or onHttpFail.
                    DialogUtils.showSimpleDialog(
                        context,
                        "删除后,\n将取消${if (TextUtils.isEmpty(item.name)) "" else item.name}通行权限"
                    ) { v ->
                        showLoadDialog()
                        menberPresenter.removeFamilyMemInfo(memberType, item.uuid)
                    }
                }


            }

        }
    }

    override fun ongetUserHealthQrCode(qrCodeUrl: String) {

    }

    override fun noQrCode() {

    }

    /**
     * Stops the spinner, replaces the rows with the response body, and shows the empty view when
     * the body has no entries.
     */
    override fun onFamilyMamsListRequest(entitys: MemberListEntity) {
        swipe_refresh_layout.isRefreshing = false
        adapter.setData(entitys.body)
        isNoData(entitys.body.isEmpty())
    }

    /**
     * Reloads the list after removal and posts UpdataUserIdentityEvent so other subscribers can
     * refresh identity-dependent state.
     */
    override fun onRemoveFamilyMemInfoRequest() {
        closeLoadDialog()
        getMemberList()
        showToast("删除成功")
        EventBus.getDefault().post(UpdataUserIdentityEvent())
    }

    /**
     * Exactly one of the empty view and the list is visible after each load.
     */
    private fun isNoData(isNoData: Boolean) {
        if (isNoData) {
            view_empty.visibility = View.VISIBLE
            mRecyclerView.visibility = View.GONE
        } else {
            view_empty.visibility = View.GONE
            mRecyclerView.visibility = View.VISIBLE
        }
    }


    /**
     * Unregistering here, paired with registration in initView, stops UpdataMemberEvent from
     * triggering reloads once the views are gone.
     */
    override fun onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    /**
     * A failure in either request closes the loading dialog and stops the spinner, and leaves the
     * current rows unchanged.
     */
    override fun onHttpFail(msg: String?) {
        closeLoadDialog()
        swipe_refresh_layout.isRefreshing = false
    }

    @Subscribe
    fun onEvent(event: UpdataMemberEvent) {
        getMemberList()
    }


}
