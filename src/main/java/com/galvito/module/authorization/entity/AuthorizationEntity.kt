package com.galvito.module.authorization.entity

import java.io.Serializable

/**
 * Serializable so an entry can be passed between screens. All fields are non-null, so parsed data
 * must supply each one.
 */
data class AuthorizationEntity(
    var authUuid: String,    // 用户uuid
    var faceImageId: String,    // 	人脸照片地址
    var identityBackImageId: String,    // 	证件反面地址
    var identityCardNum: String,    // 	证件号码
    var identityFrontImageId: String,    // 	证件正面地址
    var name: String,    // 	姓名
    var phone: String,    // 	手机号码
    var relationCode: String,    // 	关系
    var relationName: String,    //  关系
    var validityEndTime: String,    // 	有效期结束时间
    var validityStartTime: String,    // 	有效期开始时间
) : Serializable
