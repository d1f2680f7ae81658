/*
 * Sets up a message tab: it sizes a placeholder view to the status bar height, wires three icons
 * that open a message list for type codes "1", "2" and "3", and embeds one child list fragment
 * with an empty argument. Each icon first checks login and opens nothing when the user is logged
 * out. Because initView calls requireView, it must run after the fragment's view exists.
 */
package com.galvito.messagelib.fragment

import android.app.Activity
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.galvito.app_baselib.base.BaseFragment
import com.galvito.app_baselib.utils.StatusBarUtil
import com.galvito.messagelib.R
import com.galvito.messagelib.activity.MessageListActivity
import com.lib.common.utils.UserHelper

class MessageFragment : BaseFragment() {
    override fun getContentViewResId(): Int {
        return R.layout.fragment_message
    }

    override fun initView(view: View?) {
        initStatusBarView()
        // Each handler passes a type code plus a localized title, so both must change together
        // when a new message type is added.
        requireView().findViewById<ImageView>(R.id.iv_message_authorization).setOnClickListener {
            if (UserHelper.isLogin(activity!!)) {
                MessageListActivity.launch(context, "1",getString(R.string.msg_message_type_authorization))
            }
        }
        requireView().findViewById<TextView>(R.id.iv_message_video).setOnClickListener {
            if (UserHelper.isLogin(activity!!)) {
                MessageListActivity.launch(context, "2",getString(R.string.msg_message_type_video))
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_message_property).setOnClickListener {
            if (UserHelper.isLogin(activity!!)) {
                MessageListActivity.launch(context, "3",getString(R.string.msg_message_type_property))
            }
        }
        // Looking up the tag first keeps a restored or repeated initView from stacking a second
        // list fragment in the container.
        if (childFragmentManager.findFragmentByTag("messageListFragment") == null) {
            childFragmentManager.beginTransaction().add(R.id.fl_content, MessageListFragment.newInstance(""), "messageListFragment")
                .commit()
        }
    }

    override fun initData() {

    }

    private fun initStatusBarView() {
        if (null != activity) {
            val statusBarHeight: Int =
                StatusBarUtil.getStatusBarHeight(activity as Context)
            // This replaces the view's params entirely, so the placeholder must sit in a
            // ConstraintLayout; its height becomes the status bar height.
            val layoutParam =
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    statusBarHeight
                )
            val view: View = requireView().findViewById(R.id.view_status_bar)
            view.layoutParams = layoutParam
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only becoming visible restyles the status bar, passing false for light mode.
        if (!hidden) {
            StatusBarUtil.setStatusBarColorAndBarLightMode(
                activity as Activity,
                ContextCompat.getColor(activity as Context, R.color.title_color),
                false
            )
        }
    }
}
