/*
 * Mutable holder linking building and unit codes; both unit names may be null.
 */
package com.galvito.module.room.entity

data class BuildUnitEntity(
    var buildCode: String,
    var treeUnitName: String?,
    var unitCode: String,
    var unitName: String?,
    var doorCode: String
)
