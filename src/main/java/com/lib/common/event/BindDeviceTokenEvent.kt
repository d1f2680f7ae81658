/*
 * Event object whose only payload is an immutable device token string.
 */
package com.lib.common.event

class BindDeviceTokenEvent(val deviceToken: String) {
}
