/*
 * Lists the authorization entries for the user's current room in a pull-to-refresh RecyclerView,
 * using AuthorizationPresenter for requests and the inner AuthorizationListAdapter for rows.
 * initView registers with EventBus, wires refresh and starts the first load. The presenter answers
 * through onOwnerAuthListRequst or onHttpFail, and both stop the spinner. From a row, the user can
 * edit an entry in AddAuthorizationAct or confirm its removal, after which onUnboundAgentOwner
 * reloads. Any UpdataAuthorizationListEvent also reloads until onDestroyView unregisters.
 */
package com.galvito.module.authorization.fragment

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
import com.galvito.module.authorization.R
import com.galvito.module.authorization.activity.AddAuthorizationAct
import com.galvito.module.authorization.entity.AuthorizationEntity
import com.galvito.module.authorization.entity.AuthorizationListEntity
import com.galvito.module.authorization.event.UpdataAuthorizationListEvent
import com.galvito.module.authorization.mvp.contract.IAuthorizationContract
import com.galvito.module.authorization.mvp.presenter.AuthorizationPresenter
import com.lib.common.base.BaseHttpFragment
import com.lib.common.base.RBaseAdapter
import com.lib.common.base.RViewHolder
import com.lib.common.entity.CodeValueEntity
import com.lib.common.utils.DialogUtils
import com.lib.common.utils.GlideUtil
import kotlinx.android.synthetic.main.fragment_my_authorization_list.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MyAuthorizationFragment : BaseHttpFragment(), IAuthorizationContract.IView {
    /**
     * This and the next three overrides only forward to the inherited implementation and add no
     * handling of their own.
     */
    override fun onAddOwnerAuthRequst() {
        super.onAddOwnerAuthRequst()
    }

    override fun onAuthCodeRequst() {
        super.onAuthCodeRequst()
    }

    override fun onCodeValueRequst(entitys: List<CodeValueEntity>) {
        super.onCodeValueRequst(entitys)
    }

    override fun onModifyOwnerAuth() {
        super.onModifyOwnerAuth()
    }

    /**
     * Stores the presenter in the lateinit field before returning it, because getMemberList and
     * the row delete action call it through that field. It needs an attached context.
     */
    override fun createPresenter(): IBaseContract.IPresenter {
        authorizationPresenter = AuthorizationPresenter(context!!, this)
        return authorizationPresenter
    }

    override fun getContentViewResId(): Int {
        return R.layout.fragment_my_authorization_list
    }

    private lateinit var adapter: AuthorizationListAdapter
    /**
     * Stays 1 until initView overwrites it with the value newInstance put into the arguments.
     */
    private var familyMemberType = 1

    override fun initView(contentView: View?) {
        // EventBus rejects registering the same subscriber twice, so the check keeps a repeated
        // initView from failing.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        // The arguments are required here, so the fragment must come from newInstance or a bundle
        // set the same way.
        familyMemberType = arguments!!.getInt("familyMemberType")
        view!!.mRecyclerView.layoutManager = LinearLayoutManager(activity!!)
        adapter = AuthorizationListAdapter()
        view!!.mRecyclerView.adapter = adapter
        view!!.swipe_refresh_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getMemberList()
            }
        })

        // Posting waits until the layout is attached so the spinner can show. Setting isRefreshing
        // from code does not fire onRefresh, so the load is started explicitly.
        view!!.swipe_refresh_layout.post(Runnable {
            view!!.swipe_refresh_layout.isRefreshing = true
            getMemberList()
        })
        initEmptyView()
        val info = UserManage.instance.roomInfo
        // Joins the room parts with no separator, and a null part adds nothing. For example,
        // community "A" and building "B" with all else null gives "AB". A null roomInfo gives an
        // empty address.
        val address: String =
                (info?.community_name ?: "") + (info?.periods_name ?: "") + (info?.build_name ?: "") + (info?.unit_name
                        ?: "") + (info?.door_name ?: "")
        view!!.tv_address.text = address
    }

    override fun initData() {
    }


    /**
     * The empty state's button opens AddAuthorizationAct without an entry, unlike the row edit
     * button, which passes one.
     */
    private fun initEmptyView() {
        view!!.view_empty.findViewById<ImageView>(R.id.empty_img).setBackgroundResource(R.mipmap.bg_empty_member)
        view!!.view_empty.findViewById<TextView>(R.id.empty_text).setText(
            "目前没有任何代理业主信息"
        )
        view!!.view_empty.findViewById<TextView>(R.id.empty_btn).setText(
            "添加代理业主"
        )
        view!!.view_empty.findViewById<TextView>(R.id.empty_btn)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    AddAuthorizationAct.launch(context!!)
                }
            })
    }

    private lateinit var authorizationPresenter: AuthorizationPresenter

    /**
     * Keeps exactly one of the empty view and the list visible.
     */
    private fun isNoData(isNoData: Boolean) {
        if (isNoData) {
            view!!.view_empty.visibility = View.VISIBLE
            view!!.mRecyclerView.visibility = View.GONE
        } else {
            view!!.view_empty.visibility = View.GONE
            view!!.mRecyclerView.visibility = View.VISIBLE
        }
    }

    /**
     * A request is sent only when both room_id and bindUuid are non-empty, always with the fixed
     * arguments 1 and 1000.
     */
    private fun getMemberList() {
        if (UserManage.instance.roomInfo != null && !TextUtils.isEmpty(UserManage.instance.roomInfo!!.room_id) && UserManage.instance.accountTypeInfo != null && !TextUtils.isEmpty(
                UserManage.instance.accountTypeInfo!!.bindUuid
            )
        ) {
            authorizationPresenter.getOwnerAuthList(
                UserManage.instance.accountTypeInfo!!.bindUuid!!,
                UserManage.instance.roomInfo!!.room_id!!,
                1,
                1000
            )
        } else {
            // No request was sent, so no callback will clear the spinner; it is cleared here
            // instead.
            view!!.swipe_refresh_layout.isRefreshing = false
        }
    }

    /**
     * Replaces the adapter's whole data set. A null or empty body switches to the empty view.
     */
    override fun onOwnerAuthListRequst(entity: AuthorizationListEntity) {
        view!!.swipe_refresh_layout.isRefreshing = false
        adapter.setData(entity.body)
        isNoData(entity.body.isNullOrEmpty())
    }

    /**
     * Reloads the list from the presenter instead of removing the row locally.
     */
    override fun onUnboundAgentOwner() {
        showToast("删除成功")
        getMemberList()
    }

    /**
     * Failure only stops the spinner, and the list keeps whatever it showed before.
     */
    override fun onHttpFail(s: String?) {
        view!!.swipe_refresh_layout.isRefreshing = false
    }

    /**
     * Unregistering before the view is destroyed stops events from reaching getMemberList, which
     * dereferences view with !!.
     */
    override fun onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    @Subscribe
    fun onEvent(event: UpdataAuthorizationListEvent) {
        getMemberList()
    }

    /**
     * It is an inner class so that row actions can use the fragment's context and
     * authorizationPresenter.
     */
    inner class AuthorizationListAdapter : RBaseAdapter<AuthorizationEntity>() {

        override fun onCreateRViewHolder(parent: ViewGroup, viewType: Int): RViewHolder {
            return RViewHolder(R.layout.item_authorization_member_list, parent)
        }

        override fun onBindRViewHolder(holder: RViewHolder?, position: Int, viewType: Int) {
            var iv_user_avatar = holder!!.getView<ImageView>(R.id.iv_user_avatar)
            var tv_user_name = holder.getView<TextView>(R.id.tv_user_name)
            var tv_user_phone = holder.getView<TextView>(R.id.tv_user_phone)
            var tv_user_identity = holder.getView<TextView>(R.id.tv_user_identity)
            var tv_user_time = holder.getView<TextView>(R.id.tv_user_time)
            var tv_user_edit = holder.getView<TextView>(R.id.tv_user_edit)
            var tv_user_del = holder.getView<TextView>(R.id.tv_user_del)
            // mList is the RBaseAdapter list that setData fills.
            val item = mList[position]

            GlideUtil.ins()
                .displayRoundPicture(context, item.faceImageId, iv_user_avatar)

            tv_user_name.text = if (TextUtils.isEmpty(item.name)) "" else item.name
            // An empty name shows as blank, while an empty phone shows as "-".
            tv_user_phone.text = if (TextUtils.isEmpty(item.phone)) "-" else item.phone
            tv_user_identity.visibility = View.INVISIBLE
            tv_user_time.visibility = View.VISIBLE

            // Both timestamps must be present. Each is read as a number with toLong, formatted
            // with formaterYMDHMS3 and shown as "start - end". Otherwise the row shows "-".
            if (!TextUtils.isEmpty(item.validityStartTime) && !TextUtils.isEmpty(item.validityEndTime))
                tv_user_time.text =
                        DateUtils.getFormatedDate(
                            item.validityStartTime.toLong(),
                            DateUtils.formaterYMDHMS3,
                            ""
                        ) + " - " + DateUtils.getFormatedDate(
                            item.validityEndTime.toLong(),
                            DateUtils.formaterYMDHMS3,
                            ""
                        )
            else
                tv_user_time.text = "-"

            // Passes this row's entity to AddAuthorizationAct.
            tv_user_edit.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    AddAuthorizationAct.launch(context!!, item)
                }
            })

            // The dialog message includes the entry's name. Unbinding happens only when the
            // confirm listener fires.
            tv_user_del.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    DialogUtils.showSimpleDialog(
                        context,
                        "删除后," + "\n将取消" + (if (TextUtils.isEmpty(item.name)) "" else item.name) + "通行权限",
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // Reads bindUuid and room_id at the moment of confirmation, not
                                // when the row was bound. Success arrives at onUnboundAgentOwner.
                                authorizationPresenter.unboundAgentOwner(
                                    UserManage.instance.accountTypeInfo!!.bindUuid!!,
                                    UserManage.instance.roomInfo?.room_id!!,
                                    item.authUuid
                                )
                            }
                        })
                }
            })
        }
    }

    companion object {

        /**
         * Puts familyMemberType into the arguments that initView requires.
         */
        @JvmStatic
        fun newInstance(familyMemberType: Int): MyAuthorizationFragment {
            val fragment = MyAuthorizationFragment()
            val args = Bundle()
            args.putInt("familyMemberType", familyMemberType)
            fragment.arguments = args
            return fragment
        }
    }
}
