package com.galvito.loginlib.entity

/**
 * Plain class holding location, nickname, sex and headimgurl. Equality is by identity.
 */
class WXUserInfoBean(
    var country: String,
    var province: String,
    var city: String,
    var nickname: String,
    var sex: Int,
    var headimgurl: String
)
