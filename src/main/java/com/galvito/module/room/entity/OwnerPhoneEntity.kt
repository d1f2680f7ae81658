package com.galvito.module.room.entity

/**
 * An owner of a house and the phone the non-owner's last four digits are checked against.
 */
class OwnerPhoneEntity(
    var ownerUuid: String?,
    var phone: String?
)
