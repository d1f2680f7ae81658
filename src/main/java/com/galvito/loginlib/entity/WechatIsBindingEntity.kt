package com.galvito.loginlib.entity

/**
 * Data class carrying an integer flag plus token and uuid strings.
 */
data class WechatIsBindingEntity(
    var flag: Int,
    var token: String,
    var uuid: String

)
