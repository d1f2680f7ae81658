/*
 * Base for room screens: an HTTP activity implementing the room view contract, with an empty
 * owner-approval callback.
 */
package com.galvito.module.room.activity.room

import com.lib.common.base.BaseHttpActivity
import com.galvito.module.room.mvp.contract.IRoomContract

abstract class BaseRoomActivity : BaseHttpActivity(), IRoomContract.IView {
    open override fun onSubmitOwnerApprovalInfo(name: String?) {
        //提交审核成功

    }
}
