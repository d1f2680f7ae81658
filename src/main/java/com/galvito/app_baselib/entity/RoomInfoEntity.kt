/*
 * Holds one serializable room record and derives a display address by joining its period,
 * building, unit and door names in that order, with no separator.
 */
package com.galvito.app_baselib.entity

import android.text.TextUtils
import java.io.Serializable

/**
 * In a data class, equals, hashCode and copy use only the constructor fields, so address has no
 * part in them.
 */
data class RoomInfoEntity(
    var account_type: Int,
    var auth_type: Int,
    var build_code: String,
    var build_name: String,
    var community_code: String,
    var community_name: String,
    var door_number: String,
    var door_name: String,
    var periods_code: String,
    var periods_name: String,
    var relation_code: String,
    var room_id: String,
    var unit_code: String,
    var unit_name: String,
    var isApprove: String,
    var checkOCR: Int
) :
    Serializable {

    // Always built from the period, building, unit and door names; the stored value is never read.
    var address: String? = null
        get() {
            val address = StringBuffer("")
            // Empty names are skipped: for example, "P1", "", "U2" and "D3" give "P1U2D3".
            if (!TextUtils.isEmpty(periods_name)) {
                address.append(periods_name)
            }
            if (!TextUtils.isEmpty(build_name)) {
                address.append(build_name)
            }
            if (!TextUtils.isEmpty(unit_name)) {
                address.append(unit_name)
            }
            if (!TextUtils.isEmpty(door_name)) {
                address.append(door_name)
            }
            // If all four names are empty, the result is "" rather than null.
            return address.toString()
        }
}
