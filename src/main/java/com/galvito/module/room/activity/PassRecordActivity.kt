/*
 * Builds a two-tab pager. A FragmentPagerAdapter serves the pass-record and open-door-record
 * fragments by position, and setupWithViewPager makes one tab per page, labelled from
 * getPageTitle.
 */
package com.galvito.module.room.activity

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter

import com.alibaba.android.arouter.facade.annotation.Route
import com.galvito.app_baselib.base.BaseActivity
import com.galvito.app_baselib.utils.statusbarutils.StatusBarUtil
import com.galvito.module.room.R
import com.galvito.module.room.fragment.OpenDoorRecordListFragment
import com.galvito.module.room.fragment.PassRecordListFragment

import kotlinx.android.synthetic.main.activity_pass_record.*

/**
 * Pass records and door-open records of the current room, one tab each.
 */
@Route(path = "/room/PassRecordActivity")
class PassRecordActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_pass_record
    }

    override fun initView() {
        StatusBarUtil.setStatusBarColorAndBarLightMode(this, resources.getColor(R.color.white), true)
        mTitleBar.initTitleBar(this, getString(R.string.room_pass_record))
        // fragments and titles are paired by index, so both must keep the same order and length.
        val fragments = arrayListOf<Fragment>(PassRecordListFragment(), OpenDoorRecordListFragment())
        val titles = arrayOf(getString(R.string.room_pass_record), getString(R.string.room_open_door_record))
        view_pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // FragmentPagerAdapter calls getItem only when it holds no fragment for that position,
            // so after recreation it uses its restored fragments instead of these new ones.
            override fun getItem(position: Int): Fragment = fragments[position]

            override fun getCount(): Int = fragments.size

            override fun getPageTitle(position: Int): CharSequence = titles[position]
        }
        tab_layout.setupWithViewPager(view_pager)
    }

    override fun initData() {
    }
}
