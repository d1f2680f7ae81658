/*
 * Serves as the ARouter-registered home provider and keeps a single HomeFragment. Status-bar
 * refresh and both guide steps are forwarded to that fragment. They do nothing while no fragment
 * is held. getFragment creates and caches the fragment on first use, and setFragment replaces it.
 */
package com.galvito.module.room.provider

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import android.support.v4.app.Fragment
import android.view.View

import com.galvito.module.room.fragment.HomeFragment
import com.lib.common.provider.IHomeProvider

@Route(path = "/room/HomeProvider")
class HomeProvider : IHomeProvider {

    /**
     * Stays null until setFragment or getFragment assigns it.
     */
    var homeFragment: HomeFragment? = null

    override fun init(context: Context?) {}

    override fun freshStatusBarView() {
        if(homeFragment!=null){
            homeFragment!!.freshStatusBarView()
        }
    }

    override fun showGuideStep1() {
        if(homeFragment!=null){
            homeFragment!!.showNewBieGuide1()
        }

    }

    override fun showGuideStep2(view: View) {
        if(homeFragment!=null){
            homeFragment!!.showNewBieGuide2(view)
        }
    }

    override fun setFragment(fragment: Fragment) {
        // Any Fragment other than a HomeFragment makes this cast throw ClassCastException.
        this.homeFragment = fragment as HomeFragment
    }

    override fun getFragment(): Fragment {
        // Lazy creation means repeated calls return the same instance until setFragment replaces
        // it.
        if (homeFragment == null) {
            homeFragment = HomeFragment()
        }
        return homeFragment as HomeFragment
    }
}
