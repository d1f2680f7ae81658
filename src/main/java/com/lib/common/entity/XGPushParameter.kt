/*
 * Immutable pair of an integer command id and string data.
 */
package com.lib.common.entity

data class XGPushParameter(
    val cmdId: Int,
    val data: String,
)
