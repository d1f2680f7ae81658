/*
 * Stand-in for the youth Banner's OnBannerListener (com.youth.banner, not served here).
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
