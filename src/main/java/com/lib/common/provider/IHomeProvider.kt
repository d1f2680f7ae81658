/*
 * Base fragment provider plus a status bar refresh and two guide-step hooks.
 */
package com.lib.common.provider

import android.view.View

interface IHomeProvider : IBaseProvider {
    fun freshStatusBarView()
    fun showGuideStep1()
    fun showGuideStep2(view: View)
}
