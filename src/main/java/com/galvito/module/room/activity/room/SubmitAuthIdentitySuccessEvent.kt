/*
 * Empty marker event that SubmitAuthOwnerActivity posts on EventBus whenever its view is set up.
 */
package com.galvito.module.room.activity.room

class SubmitAuthIdentitySuccessEvent {
}
