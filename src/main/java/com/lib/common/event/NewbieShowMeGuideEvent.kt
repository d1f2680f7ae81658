package com.lib.common.event

/**
 * Event with no payload; its type alone is the signal.
 */
class NewbieShowMeGuideEvent {
}
