/*
 * Mutable pass record with defaults; passType, viewType and inOutFlag are integer codes noted
 * beside them.
 */
package com.galvito.module.room.entity

class CurrentRecordEntity{
    var recordId: String? = null
    var passType = 0//2人脸3vip4访客
    var doorCode: String? = null
    var doorName: String? = null
    var title: String? = null
    /**
     * Numeric timestamp that stays 0 until it is set.
     */
    var passTime: Long = 0
    var userType: String? = null
    var viewType = 0 //0显示唯一的那个，1是显示第一个，2是显示中间，3是显示最后一个
    var inOutFlag = 1//1进，2出
}
