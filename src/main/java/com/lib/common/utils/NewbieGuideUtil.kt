/*
 * Builds and shows highlight overlays with the NewbieGuide library, anchored to a fragment or an
 * activity. showGuidePages turns each MyGuidePage into one guide page whose tip is placed by
 * MyRelativeGuide and chains all of them into one controller. The two showSingleGuide overloads
 * build a single rounded-rectangle page with its tip above the view. In each method the caller's
 * label goes to setLabel and the listener is attached for guide changes; only showGuidePages sets
 * alwaysShow(false) explicitly.
 */
package com.lib.common.utils

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.View

import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.listener.OnGuideChangedListener
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.app.hubert.guide.model.HighlightOptions
import com.app.hubert.guide.model.RelativeGuide
import com.app.hubert.guide.util.ScreenUtils
import com.lib.common.widget.newbie.MyRelativeGuide

class NewbieGuideUtil {

    /**
     * One page's settings: view to highlight, tip layout, tip gravity, highlight shape, and
     * padding in dp, which showGuidePages converts to pixels before handing it to MyRelativeGuide.
     */
    class MyGuidePage(
        var view: View,
        var layoutId: Int,
        var gravity: Int,
        var shape: HighLight.Shape,
        var padding: Int
    )

    fun showGuidePages(
        fragment: Fragment,
        pages: List<MyGuidePage>,
        label: String,
        onGuideChangedListener: OnGuideChangedListener
    ) {
        var builder = NewbieGuide.with(fragment)
            .setLabel(label)
            .alwaysShow(false)
        for (guidePage in pages) {
            // Options are built per page, so each page can have its own tip layout, gravity and
            // padding.
            var optionsBuilder = HighlightOptions.Builder()
                .setRelativeGuide(
                    object : MyRelativeGuide(
                        guidePage.layoutId,
                        guidePage.gravity,
                        ScreenUtils.dp2px(fragment.context, guidePage.padding)
                    ) {

                    }
                )
                .build()

            // The 40dp value and 0 fill the library's round and padding arguments, so these stay
            // the same on every page.
            var page = GuidePage.newInstance().addHighLightWithOptions(
                guidePage.view,
                guidePage.shape,
                ScreenUtils.dp2px(fragment.context, 40),
                0,
                optionsBuilder
            )

            builder.addGuidePage(page)
        }

        /**
         * The listener is set once after every page is added, so it covers the whole sequence.
         */
        builder.setOnGuideChangedListener(onGuideChangedListener)
        var controller = builder.build()
        controller.show()
    }

    fun showSingleGuide(
        fragment: Fragment,
        view: View,
        layoutId: Int,
        label: String,
        onGuideChangedListener: OnGuideChangedListener
    ) {
        // The tip sits above the view via Gravity.TOP, with 22dp converted to pixels for the
        // fragment's context.
        var optionsBuilder = HighlightOptions.Builder()
            .setRelativeGuide(
                object : RelativeGuide(layoutId, Gravity.TOP, ScreenUtils.dp2px(fragment.context, 22)) {

                }
            )
            .build()

        var page = GuidePage.newInstance().addHighLightWithOptions(
            view,
            HighLight.Shape.ROUND_RECTANGLE,
            ScreenUtils.dp2px(fragment.context, 28),
            0,
            optionsBuilder
        )

        var controller = NewbieGuide.with(fragment)
            .setLabel(label)
            .addGuidePage(page).setOnGuideChangedListener(onGuideChangedListener)
            .build()
        controller.show()
    }


    /**
     * Same single page as the fragment overload but anchored to an activity; show() is called
     * straight on the builder instead of build() then show().
     */
    fun showSingleGuide(
        context: Activity,
        view: View, layoutId: Int,
        label: String,
        onGuideChangedListener: OnGuideChangedListener
    ) {
        var optionsBuilder = HighlightOptions.Builder()
            .setRelativeGuide(
                object : RelativeGuide(layoutId, Gravity.TOP, ScreenUtils.dp2px(context, 22)) {

                }
            )
            .build()

        var page = GuidePage.newInstance().addHighLightWithOptions(
            view,
            HighLight.Shape.ROUND_RECTANGLE,
            ScreenUtils.dp2px(context, 28),
            0,
            optionsBuilder
        )

        NewbieGuide.with(context)
            .setLabel(label)
            .addGuidePage(page).setOnGuideChangedListener(onGuideChangedListener)
            .show()
    }
}
