/*
 * Lets a guide layout placed relative to a highlighted view take margins fixed at construction.
 * The base class hands offsetMargin its current margin info, and this subclass overwrites it in
 * place.
 */
package com.lib.common.widget.newbie

import android.view.View
import android.view.ViewGroup

import com.app.hubert.guide.model.RelativeGuide

open class MyRelativeGuide : RelativeGuide {

    var myMarginInfo: MarginInfo? = null

    /**
     * A null marginInfo leaves myMarginInfo null, which makes offsetMargin take its fallback
     * branch.
     */
    constructor(layout: Int, gravity: Int, padding: Int, marginInfo: MarginInfo?) : super(layout, gravity, padding) {
        if (marginInfo != null) {
            myMarginInfo = marginInfo
        }
    }

    constructor(layout: Int, gravity: Int, padding: Int) : super(layout, gravity, padding)

    // Uses the custom margins when set, otherwise clears the horizontal margins.
    override fun offsetMargin(
        currentMarginInfo: MarginInfo?,
        viewGroup: ViewGroup,
        view: View
    ) {
        // A null currentMarginInfo makes every safe call skip, so nothing changes; the fallback
        // leaves top and bottom margins as given.
        if (myMarginInfo != null) {
            currentMarginInfo?.leftMargin = myMarginInfo!!.leftMargin
            currentMarginInfo?.rightMargin = myMarginInfo!!.rightMargin
            currentMarginInfo?.topMargin = myMarginInfo!!.topMargin
            currentMarginInfo?.bottomMargin = myMarginInfo!!.bottomMargin
        } else {
            currentMarginInfo?.leftMargin = 0
            currentMarginInfo?.rightMargin = 0
        }
    }
}
