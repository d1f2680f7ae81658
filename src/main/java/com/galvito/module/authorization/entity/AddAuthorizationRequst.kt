/*
 * Mutable request body for a new authorization: personal details, identity images, relation and
 * validity window, with every field null until set. Validity times are Long here, while
 * AuthorizationEntity stores them as String.
 */
package com.galvito.module.authorization.entity

class AddAuthorizationRequst {
    var authCode: String? = null
    var authUuid: String? = null // 用户uuid
    var faceImageId: String? = null // 	人脸照片地址
    var name: String? = null // 	姓名
    var sex: String? = null // 	性别
    var phone: String? = null // 	手机号码
    var identityCardNum: String? = null // 	证件号码
    var identityFrontImageId: String? = null // 	证件正面地址
    var identityBackImageId: String? = null // 	证件反面地址
    var validityStartTime: Long? = null // 	有效期开始时间
    var validityEndTime: Long? = null // 	有效期结束时间
    var relationCode: String? = null // 	关系
}
