package com.galvito.module.room.event

/**
 * @Function: 申请房屋认证成功事件
 */
class RoomAuthenticationRequstSuccessEvent {
}
