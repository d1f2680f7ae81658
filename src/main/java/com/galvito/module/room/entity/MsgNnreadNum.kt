package com.galvito.module.room.entity

/**
 * Unread count of the informationList answer.
 */
class MsgNnreadNum(
    var unreadCount: Int
)
