package com.galvito.module.room.entity

/**
 * A house door of a unit (queryHouseDoorList); ownerId is empty while the house has no owner.
 */
class HouseDoorEntity(
    var houseCode: String?,
    var doorCode: String?,
    var ownerId: String?,
    var doorName: String
)
