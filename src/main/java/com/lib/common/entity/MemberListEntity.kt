/*
 * One page of MemberEntity results with its paging counters.
 */
package com.lib.common.entity

data class MemberListEntity (
     var body: List<MemberEntity>,
     var pageNum: Int,
     var pageSize: Int,
     var pages: Int,
     var total: Int
)
