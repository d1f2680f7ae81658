/*
 * Event with no payload; its type alone is the signal.
 */
package com.lib.common.event

class NewbieShowHome2GuideEvent {
}
