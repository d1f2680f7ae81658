/*
 * Event carrying an extracted SMS code; MSMReceiver posts it on EventBus.
 */
package com.lib.common.event

class GetSMSCodeEvent(var code: String) {
}
