/*
 * Wraps one page of visit records in body, with paging counters.
 */
package com.galvito.module.room.entity

data class VisitingListEntity(
    var body: List<VisitingInfoEntity>,
    var pageNum: Int,
    var pageSize: Int,
    var pages: Int,
    var total: Int

)
