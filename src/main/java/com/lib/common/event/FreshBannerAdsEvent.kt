/*
 * Event object carrying a reassignable list of banner ad entities.
 */
package com.lib.common.event

import com.lib.common.entity.AlfAdsEntity

class FreshBannerAdsEvent(var ads: List<AlfAdsEntity>) {
}
