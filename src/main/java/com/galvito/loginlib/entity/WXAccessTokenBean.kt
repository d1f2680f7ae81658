/*
 * Data class carrying access_token, openid and unionid strings, with generated equality.
 */
package com.galvito.loginlib.entity

data class WXAccessTokenBean(
    var access_token: String,
    var openid: String,
    var unionid: String


)
