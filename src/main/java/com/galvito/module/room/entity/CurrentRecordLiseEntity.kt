/*
 * One page of pass records, with its page number, page size, page count and total count.
 */
package com.galvito.module.room.entity

data class CurrentRecordLiseEntity(
    var body: MutableList<CurrentRecordEntity>,
    var pageNum: Int,
    var pageSize: Int,
    var pages: Int,
    var total: Int
)
