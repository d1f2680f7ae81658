/*
 * Base fragment provider that can also be asked to show a newbie guide.
 */
package com.lib.common.provider

interface IMeProvider : IBaseProvider {
    fun showNewbieGuide()
}
