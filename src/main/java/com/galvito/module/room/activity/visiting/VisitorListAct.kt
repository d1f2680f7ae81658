/*
 * Visitor list screen whose behavior all comes from BaseVisitingListAct.
 */
package com.galvito.module.room.activity.visiting

class VisitorListAct: BaseVisitingListAct()
