/*
 * Holds app version details, including whether the update is forced and where the package is
 * fetched from.
 */
package com.galvito.module.main.entity

data class AppVersionEntity(
    var versionName: String,
    var versionCode: Int,
    var forcedUpdates: Boolean,
    var uploadDate: String,
    var updateContent: String,
    var packageUrl: String
)
