/*
 * Serializable pair of city code and name; both fields are mutable and non-null.
 */
package com.galvito.module.room.entity

import java.io.Serializable

data class CityListByCommunityEntity(
    var city: String,
    var cityName: String

):Serializable
