package com.galvito.module.room.entity

/**
 * Answer of openDoor; nothing of it is read.
 */
class OpenDoorEntity
