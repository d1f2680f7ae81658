package com.galvito.module.room.entity

/**
 * A relation to the owner a binder can choose; relationCode "2" is the owner.
 */
class RelationShipEntity(
    var relationCode: String,
    var relationName: String?
)
