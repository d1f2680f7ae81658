/*
 * Carries the selected room record, and its roomInfo stays reassignable.
 */
package com.galvito.module.room.event

import com.galvito.app_baselib.entity.RoomInfoEntity

/**
 * @Function: 选择社区事件
 */
class SelectCommunityEvent(info: RoomInfoEntity) {
    var roomInfo: RoomInfoEntity = info
}
