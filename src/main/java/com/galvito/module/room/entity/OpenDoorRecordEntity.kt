package com.galvito.module.room.entity

/**
 * Page of door-open records, paged like CurrentRecordLiseEntity.
 */
data class OpenDoorRecordEntity(
    var body: MutableList<Body>,
    var pageNum: Int,
    var pageSize: Int,
    var pages: Int,
    var total: Int
)
