/*
 * Plain class, not a data class, so no generated equals or copy; isApprove holds a string flag.
 */
package com.galvito.module.room.entity

class CommunityEntity (
    var communityCode: String,//小区编号
    var communityName: String,//小区名字
    var companyCode: String,//物业公司
    var isApprove: String,//1不需要审批2需要审批
    var checkOCR: Int
)
