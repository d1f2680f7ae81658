package com.galvito.messagelib.entity

/**
 * 消息列表：data 为消息，unreadCount 为未读数
 */
data class MessageInfoEntity(
    val data: List<MessageInfo>?,
    val unreadCount: Int
)
