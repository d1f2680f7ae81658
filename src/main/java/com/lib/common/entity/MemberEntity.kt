/*
 * Mutable Serializable record of one member's identity, relation, status and validity fields.
 */
package com.lib.common.entity

import java.io.Serializable

/**
 * Only isSelf has a default (false), so every other constructor argument must be passed
 * explicitly.
 */
data class MemberEntity(
    var faceImageId: String,
    var identityBackImageId: String,
    var identityCardNum: String,
    var identityFrontImageId: String,
    var name: String,
    var phone: String,
    var relationCode: String,
    var relationCount: String,
    var relationName: String,
    var status: String,
    var isSelf: Boolean = false,
    var uuid: String,
    var validityEndTime: String,
    var validityStartTime: String,
    var familyMemberUuid: String
): Serializable
