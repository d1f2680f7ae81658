/*
 * Immutable value holder for one door pass: door, room, image and time.
 */
package com.galvito.module.room.entity

data class Body(
    val doorCode: String,
    val doorName: String,
    val passImage: String,
    val passTime: String,
    val roomId: String,
    val uuid: String
)
