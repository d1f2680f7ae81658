/*
 * Carries one page of AuthorizationEntity items plus its paging counters.
 */
package com.galvito.module.authorization.entity

data class AuthorizationListEntity(
    var body: List<AuthorizationEntity>,
    var pageNum: Int,
    var pageSize: Int,
    var pages: Int,
    var total: Int
)
