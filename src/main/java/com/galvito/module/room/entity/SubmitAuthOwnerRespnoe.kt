package com.galvito.module.room.entity

/**
 * Answer of addOwnerApprovalInfo; nothing of it is read.
 */
class SubmitAuthOwnerRespnoe
