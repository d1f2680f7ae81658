/*
 * Gives BaseVisitingListActivity three tabs of visit records. Each VisitingInfoListFragment is
 * built with a status code, and the titles from getTabTitles match the fragments by position.
 */
package com.galvito.module.room.activity.visiting

import android.support.v4.app.Fragment

import com.galvito.module.room.fragment.VisitingInfoListFragment

@Deprecated("不用了")
class VisitingRecordActivity : BaseVisitingListActivity() {

    override fun getActivityTitle(): String {
        return "访问记录"
    }

    override fun getFragments(): ArrayList<Fragment> {
        var mTabContents = ArrayList<Fragment>()
        mTabContents.add(VisitingInfoListFragment.newInstance(99))  // 全部
        mTabContents.add(VisitingInfoListFragment.newInstance(1)) // 已访
        mTabContents.add(VisitingInfoListFragment.newInstance(5)) // 过期
        return mTabContents
    }

    /**
     * Keep these in the same order and count as getFragments.
     */
    override fun getTabTitles(): ArrayList<String> {
        return arrayListOf<String>("全部", "已访", "过期")
    }

}
