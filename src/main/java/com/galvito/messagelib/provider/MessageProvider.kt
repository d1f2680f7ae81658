/*
 * Exposes the message screen to other modules through an ARouter route, handing out one cached
 * MessageFragment.
 */
package com.galvito.messagelib.provider

import android.content.Context
import android.support.v4.app.Fragment

import com.alibaba.android.arouter.facade.annotation.Route
import com.galvito.messagelib.fragment.MessageFragment
import com.lib.common.provider.IMessageProvider

@Route(path = "/message/MessageProvider")
class MessageProvider : IMessageProvider{
    var msgFragment: MessageFragment? = null
    override fun getFragment(): Fragment{
        // The fragment is created on the first request and reused afterwards, so every caller
        // shares one instance.
        if(msgFragment == null){
            msgFragment = MessageFragment()
        }
        return msgFragment!!
    }

    override fun setFragment(fragment: Fragment) {
        // Any fragment other than a MessageFragment makes this cast throw ClassCastException.
        msgFragment = fragment as MessageFragment
    }

    override fun init(context: Context?) {

    }
}
