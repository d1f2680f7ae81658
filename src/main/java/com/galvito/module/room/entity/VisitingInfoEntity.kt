/*
 * Holds one visit record with visitor, door, car, cause, appointment times and status; every field
 * is a mutable String, so counts and times need parsing before any arithmetic.
 */
package com.galvito.module.room.entity

data class VisitingInfoEntity(

    var accompanyCount: String,
    var appointmentEndTime: String,
    var appointmentStartTime: String,
    var carNumber: String,
    var doorCode: String,
    var doorCodeName: String,
    var doorNumber: String,

    var doorNumberName: String,
    var phone: String,
    var picUrl: String,
    var respondentsName: String,
    var respondentsPhone: String,
    var startTime: String,
    var status: String,
    var visitCause: String,
    var visitCauseCode: String,
    var visitName: String,
    var visitRecordId: String

)
