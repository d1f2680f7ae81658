/*
 * Event object carrying a single mutable integer step value, nothing else.
 */
package com.lib.common.event

class NewbieGuideEvent(var step: Int) {
}
