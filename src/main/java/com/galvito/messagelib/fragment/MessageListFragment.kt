package com.galvito.messagelib.fragment

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.galvito.app_baselib.UserManage
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.messagelib.R
import com.galvito.messagelib.activity.ProcessingMessageActivity
import com.galvito.messagelib.adapter.MessageAdapter
import com.galvito.messagelib.entity.MessageInfo
import com.galvito.messagelib.entity.MessageInfoEntity
import com.galvito.messagelib.mvp.contract.IMessageContract
import com.galvito.messagelib.mvp.presenter.MessagePresenter
import com.lib.common.AlfApplication
import com.lib.common.base.BaseHttpFragment
import com.lib.common.event.UpdataLoginStateEvent
import com.lib.common.event.UpdataMessageEvent
import com.lib.common.event.UpdataMsgNumEvent
import com.lib.common.event.UpdataUserIdentityEvent
import com.lib.common.utils.UserHelper
import com.lib.common.dialog.BottomOptionDialog
import com.lib.common.utils.DialogUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 消息列表
 */
class MessageListFragment : BaseHttpFragment(), IMessageContract.IView {

    /**
     * Arguments carry the type filter, so it survives the fragment being recreated.
     */
    companion object {
        const val KEY_MSG_TYPE = "MSG_TYPE"

        @JvmStatic
        fun newInstance(msgType: String): MessageListFragment {
            val messageListFragment = MessageListFragment()
            val bundle = Bundle().apply {
                putString(KEY_MSG_TYPE, msgType)
            }
            messageListFragment.arguments = bundle
            return messageListFragment
        }
    }
    lateinit var messagePresenter: MessagePresenter
    lateinit var adapter: MessageAdapter
    private var msgUnreadCount: Int = 0
    val bottomList: MutableList<String> = AlfApplication.getInstance().resources.getStringArray(R.array.msg_delete_list).toMutableList()
    private var msgType = ""

    override fun getContentViewResId(): Int {
        return R.layout.fragment_message_list
    }

    override fun initView(view: View?) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // A missing argument bundle means no type filter; a bundle without the key throws here.
        msgType = if(null != arguments){
            arguments?.getString(KEY_MSG_TYPE)!!
        }else{
            ""
        }
        initRecyclerView()
        initRefreshLayout()
        initEmptyView()
    }

    override fun createPresenter(): IBaseContract.IPresenter {
        messagePresenter = MessagePresenter(requireContext(), this)
        return messagePresenter
    }


    override fun initData() {
    }

    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(requireActivity())
        adapter = MessageAdapter(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = adapter
        // Opening an unread item (status "0") lowers the local unread count and broadcasts it
        // before the server has been told anything; only the list of every type (msgType "")
        // holds the count of the badge.
        adapter.setOnItemClickListener { childPosition, _ ->
            if ((adapter.items[childPosition] as MessageInfo).isStatus() == "0") {
                msgUnreadCount--
                if (msgType.isEmpty()) EventBus.getDefault().post(UpdataMsgNumEvent(msgUnreadCount))
            }
            ProcessingMessageActivity.launch(requireContext(), adapter.items[childPosition] as MessageInfo)
        }
        // Long press offers options from the msg_delete_list array; only the first option, after
        // confirmation, deletes the item.
        adapter.setOnItemLongClickListener { childPosition, _ ->

            val bottomOptionDialog = BottomOptionDialog.newInstance(bottomList as ArrayList<String>)
            bottomOptionDialog.show(childFragmentManager, "bottomOptionDialog")
            bottomOptionDialog.setOnItemClickListener(object : BottomOptionDialog.OnItemClickListener {
                override fun onItemClick(data: String, position: Int) {
                    if (position == 0) {
                        DialogUtils.showSimpleDialog(requireContext(), getString(R.string.delete_confirm), View.OnClickListener {
                            // The position is read again when the user confirms, so it refers to
                            // whatever item holds that position at that moment.
                            messagePresenter.deleteAPPInformation((adapter.items[childPosition] as MessageInfo).getMsgId())
                        })
                    }
                }
            })
            true
        }
    }

    private fun initRefreshLayout() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener { getMessageList() }
        // Posted so the first load runs after the layout is attached, letting the refresh spinner
        // show.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).post {
            //登录后
            if (UserHelper.isLogin(activity!!)) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true
                getMessageList()
            }
        }
    }

    private fun initEmptyView() {
        requireView().findViewById<View>(R.id.view_empty).findViewById<ImageView>(R.id.empty_img).setBackgroundResource(R.mipmap.bg_empty_member)
        requireView().findViewById<View>(R.id.view_empty).findViewById<TextView>(R.id.empty_text).text = getString(R.string.msg_not_message)
        requireView().findViewById<View>(R.id.view_empty).findViewById<TextView>(R.id.empty_btn).text = getString(R.string.refresh)
        requireView().findViewById<View>(R.id.view_empty).findViewById<TextView>(R.id.empty_btn).setOnClickListener {
            //登录后
            if (UserHelper.isLogin(activity!!)) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true
                getMessageList()
            }
        }
    }

    private fun isNoData(isNoData: Boolean) {
        if (isNoData) {
            requireView().findViewById<View>(R.id.view_empty).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView).visibility = View.GONE
        } else {
            requireView().findViewById<View>(R.id.view_empty).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView).visibility = View.VISIBLE
        }
    }

    /**
     * Without a login or a room there is nothing to ask for, so the spinner stops and the empty
     * view is shown. Only page 1, with up to 1000 items, is requested.
     */
    private fun getMessageList() {
        if (UserHelper.isLogin(activity!!) && UserManage.getInstance().isRoomNotEmpty()) {
            messagePresenter.getMessageInfos(UserManage.getInstance().roomInfo?.room_id!!, msgType, 0, 0, 1, 1000)
        } else {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
            isNoData(true)
        }
    }

    /**
     * The server's unread count replaces the local one, which undoes any drift from item taps; a
     * list of one type keeps its count to itself, off the badge. A null or empty list shows the
     * empty view.
     */
    override fun onMessageInfosRequst(entity: MessageInfoEntity) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
        adapter.setData(entity.data)
        msgUnreadCount = entity.unreadCount
        isNoData(entity.data == null || entity.data.isEmpty())
        if (msgType.isEmpty()) EventBus.getDefault().post(UpdataMsgNumEvent(msgUnreadCount))
    }

    /**
     * After a delete the whole list is reloaded, so the unread count comes back from the server as
     * well.
     */
    override fun onDeleteAPPInformationRequst() {
        getMessageList()
        showToast(getString(R.string.delete_successful))
    }

    /**
     * A failed request only stops the spinner; the list and empty view keep their previous state.
     */
    override fun onHttpFail(msg: String?) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
    }

    /**
     * Unregistered here and registered in initView, so each view instance subscribes once and no
     * events reach a destroyed view.
     */
    override fun onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    @Subscribe
    fun onEvent(event: UpdataMessageEvent) {
        //更新数据
        getMessageList()
    }

    /**
     * A change of user identity makes the shown messages stale, so the list is hidden without
     * being reloaded.
     */
    @Subscribe
    fun onEvent(event: UpdataUserIdentityEvent) {
        isNoData(true)
    }

    @Subscribe
    fun onEvent(event: UpdataLoginStateEvent) {
        // Only state 1 clears the view; other login states leave it unchanged.
        if (event.state == 1) {
            isNoData(true)
        }
    }
}
