/*
 * AspectJ around-closure for permissionBegin: run ignores its arguments, casts state indices 0 to
 * 2 back to the activity, view and join point, and calls permissionBegin_aroundBody0.
 */
package com.lib.common.activity

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class MyPhoneVideoChatActivityAjcClosure1(state: Array<Any>) : AroundClosure(state) {
    override fun run(args: Array<Any>): Any? {
        MyPhoneVideoChatActivity.permissionBegin_aroundBody0(state[0] as MyPhoneVideoChatActivity, state[1] as View, state[2] as JoinPoint)
        return null
    }
}
