/*
 * Wraps an integer account type and maps the five known codes (2 to 6) to Chinese display names;
 * parse only wraps the value without checking it, so any other code gives an empty name.
 */
package com.lib.common.enums

class AccountTypes(val type: Int) {

    companion object {
        //业主
        const val OWNER: Int = 2
        //业主家庭成员
        const val OWNER_MEMBER: Int = 3
        //业主代理
        const val OWNER_AGENT: Int = 4
        //租客
        const val TENANT: Int = 5
        //租客家庭成员
        const val TENANT_MEMBER: Int = 6


        fun parse(type: Int): AccountTypes {
            return AccountTypes(type)
        }
    }

    fun getName(): String {
        return when (type) {
            OWNER -> "业主"
            OWNER_MEMBER -> "业主家庭成员"
            OWNER_AGENT -> "业主代理"
            TENANT -> "租客"
            TENANT_MEMBER -> "租客家庭成员"
            else -> ""
        }
    }
}
