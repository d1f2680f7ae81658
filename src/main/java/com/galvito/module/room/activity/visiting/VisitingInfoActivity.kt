/*
 * Supplies tabs to BaseVisitingListActivity. Each VisitingInfoListFragment gets a status code, and
 * getTabTitles lists the titles in the same order, so the two lists must match by index and
 * length.
 */
package com.galvito.module.room.activity.visiting

import android.support.v4.app.Fragment

import com.galvito.module.room.fragment.VisitingInfoListFragment

@Deprecated("不用了")
class VisitingInfoActivity : BaseVisitingListActivity() {

    override fun getActivityTitle(): String {
        return "来访信息"
    }

    override fun getFragments(): ArrayList<Fragment> {
        var mTabContents = ArrayList<Fragment>()
        mTabContents.add(VisitingInfoListFragment.newInstance(0))  // 全部
        mTabContents.add(VisitingInfoListFragment.newInstance(98)) // 通过
        mTabContents.add(VisitingInfoListFragment.newInstance(4)) // 拒绝
        mTabContents.add(VisitingInfoListFragment.newInstance(3)) // 待审
        return mTabContents
    }

    /**
     * Four titles, one for each fragment above, in the same order.
     */
    override fun getTabTitles(): ArrayList<String> {
        return arrayListOf<String>("全部", "通过", "拒绝", "未审")
    }

}
