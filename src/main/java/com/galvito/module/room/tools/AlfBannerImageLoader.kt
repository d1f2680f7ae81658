/*
 * Draws banner ad images with Glide, showing one placeholder drawable while a request is pending
 * and the same drawable if loading fails.
 */
package com.galvito.module.room.tools

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.lib.common.R
import com.lib.common.entity.AlfAdsEntity
import com.lib.common.utils.BannerImageLoader

class AlfBannerImageLoader : BannerImageLoader() {

    override fun displayImage(context: Context?, alfAdsEntity: Any?, imageView: ImageView?) {
        // Items that are not AlfAdsEntity are ignored, and the ImageView keeps whatever it showed
        // before.
        if (alfAdsEntity is AlfAdsEntity) {

            // An exception thrown while setting up the load is printed and swallowed, so one bad
            // banner item does not crash the banner.
            try {
                loadBannerImage(context, alfAdsEntity, imageView)

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    fun loadBannerImage(context: Context?, alfAdsEntity: AlfAdsEntity, imageView: ImageView?) {

            val options = RequestOptions()
                .placeholder(R.drawable.banner_test_1)
                .priority(Priority.NORMAL)
                .error(R.drawable.banner_test_1)


            // The request loads srcPath with the options above; an empty or unreachable path ends
            // on the error drawable.
            Glide.with(context).load(alfAdsEntity.srcPath).apply(options).into(imageView)

    }

}
