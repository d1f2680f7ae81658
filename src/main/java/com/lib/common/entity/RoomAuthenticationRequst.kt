/*
 * Mutable Serializable request holder: callers create it empty and set only the nullable fields
 * they need.
 */
package com.lib.common.entity

import java.io.Serializable

class RoomAuthenticationRequst: Serializable {
   /**
    * 社区编码	communityCode
    * 社区名称	communityName
    * 楼栋编码	buildCode
    * 楼栋名称	buildName
    * 单元编码	unitCode
    * 单元名称	unitName
    * 户号编码	houseCode
    */
    var companyCode:String? = null
    var communityCode:String? = null
    var communityName:String? = null
    var buildCode:String? = null
    var buildName:String? = null
    var unitCode:String? = null
    var unitName:String? = null
    var houseCode:String? = null
    var doorCode:String? = null
    var doorName:String? = null
    var ownerUuid:String? = null
    var uuid:String? = null

    var relationCode:String? = null
    var relation_name:String? = null

    var ownerPhone:String? = null

    var ownerId:String? = null

    var msgType:String? = null
    var title:String? = null
    var informationType: String? = null
    var informationContent: String? = null
    var appType: String? = null

    var phone:String? = null

    var isApprove:String? = null
    /**
     * Defaults to 0 rather than null, so it has a value even when never set.
     */
    var checkOCR:Int? = 0
    /**
     * Starts as "1" and stays so unless a caller assigns another value or null.
     */
    var isAutoAuthentication: String?="1"

    /**
     * Both bounds are non-null Longs defaulting to 0, so an unset range reads as zero rather than
     * missing.
     */
    var validateStart:Long = 0
    var validateEnd:Long = 0

}
