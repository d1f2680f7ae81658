/*
 * Registers at the router path as the IMeProvider implementation and lazily holds one MeFragment,
 * made on the first getFragment call or taken from setFragment; showNewbieGuide forwards to that
 * fragment and does nothing before one exists.
 */
package com.galvito.module.user.provider

import android.content.Context
import android.support.v4.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.galvito.module.user.fragment.MeFragment
import com.lib.common.provider.IMeProvider

@Route(path = "/user/MeProvider")
class MeProvider : IMeProvider {

    private var meFragment: MeFragment? = null

    override fun showNewbieGuide() {
        meFragment?.apply {
            showNewbieGuide()
        }
    }

    override fun getFragment(): Fragment {
        if (meFragment == null) {
            meFragment = MeFragment()
        }
        return meFragment as MeFragment
    }

    override fun setFragment(fragment: Fragment) {
        // Any Fragment that is not a MeFragment makes this cast throw ClassCastException.
        meFragment = fragment as MeFragment
    }

    override fun init(context: Context) {}

}
