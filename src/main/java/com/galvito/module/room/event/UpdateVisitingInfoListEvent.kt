package com.galvito.module.room.event

/**
 * @Function: 更新来访信息列表
 */
class UpdateVisitingInfoListEvent {
}
