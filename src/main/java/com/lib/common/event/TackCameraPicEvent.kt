package com.lib.common.event

/**
 * Event holding an image path, exposed as the property impPath.
 */
class TackCameraPicEvent(imgPath: String) {
    val impPath = imgPath
}
