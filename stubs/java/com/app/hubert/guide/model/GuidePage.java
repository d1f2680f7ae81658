/*
 * Stand-in for NewbieGuide's GuidePage (com.app.hubert.guide, not served here): the highlights of
 * one page of a guide.
 */
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Only highlights are kept, while NewbieGuide's page also sets background colour, layout,
 * cancelability and animations.
 */
public class GuidePage {

    private final List<HighLight> highLights = new ArrayList<>();

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    public GuidePage addHighLightWithOptions(View view, HighLight.Shape shape, int round, int padding, HighlightOptions options) {
        highLights.add(new HighLight(view, null, shape, round, padding, options));
        return this;
    }

    public GuidePage addHighLightWithOptions(RectF rectF, HighLight.Shape shape, HighlightOptions options) {
        highLights.add(new HighLight(null, rectF, shape, 0, 0, options));
        return this;
    }

    public List<HighLight> getHighLights() {
        return highLights;
    }
}
