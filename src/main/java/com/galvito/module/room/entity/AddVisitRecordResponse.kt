/*
 * Carries the invite code and id returned for a newly added visit record.
 */
package com.galvito.module.room.entity

data class AddVisitRecordResponse(
    var inviteCode: String,//访问码字符串
    var visitRecordId:String,
)
