/*
 * AspectJ around-closure: run ignores its arguments and calls permissionSelectBitmap_aroundBody0
 * with the activity and join point from state indices 0 and 1.
 */
package com.lib.common.activity

import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class EditMemberActivityAjcClosure1(state: Array<Any>) : AroundClosure(state) {
    override fun run(args: Array<Any>): Any? {
        EditMemberActivity.permissionSelectBitmap_aroundBody0(state[0] as EditMemberActivity, state[1] as JoinPoint)
        return null
    }
}
