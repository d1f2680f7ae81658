package com.lib.common.event

/**
 * Event object whose only payload is an immutable integer count.
 */
class UpdataMsgNumEvent(val num: Int) {
}
