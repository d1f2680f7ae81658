package com.galvito.module.room.entity

import java.io.Serializable

/**
 * A visit invitation, sent as "info" of addVisitRecord and handed to the share screen as an extra.
 */
class AddVisitRecordRequest : Serializable {
    /**
     * Every field must stay serializable, since the object is passed as an Intent extra.
     */
    var name: String? = null
    var phone: String? = null
    var carNumber: String? = null
    var communityCode: String? = null
    var address: String? = null
    var visitCause: String? = null
    var visitCauseCode: String? = null
    var accompanyCount: String? = null
    var startTime: Long? = null
    var endTime: Long? = null
    var inviteCode: String? = null
    var visitRecordId: String? = null
}
