/*
 * Wraps a room authentication status code. The name property maps 0 and 1 to display labels and
 * maps any other code to an empty string.
 */
package com.galvito.module.room.enums

/**
 * @Function: 房屋认证状态
 * 0->未审核、1->已审核
 */
class RoomAuthStates(val code: Int) {
    val name: String
        get() = when (code) {
            NOT_AUDITED -> "未审核"
            AUDIT_APPROVAL -> "已审核"
            else -> ""
        }

    companion object {
        const val NOT_AUDITED = 0
        const val AUDIT_APPROVAL = 1

        fun parse(code: Int): RoomAuthStates {
            return RoomAuthStates(code)
        }
    }
}
