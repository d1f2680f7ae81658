/*
 * ARouter provider contract for modules that hand out and accept a Fragment.
 */
package com.lib.common.provider

import android.support.v4.app.Fragment

import com.alibaba.android.arouter.facade.template.IProvider

interface IBaseProvider : IProvider {
    fun getFragment(): Fragment
    fun setFragment(fragment: Fragment)
}
