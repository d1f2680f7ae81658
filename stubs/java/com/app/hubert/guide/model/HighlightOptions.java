/*
 * Stand-in for NewbieGuide's HighlightOptions (com.app.hubert.guide, not served here): the hint
 * (RelativeGuide) placed beside a highlight.
 */
package com.app.hubert.guide.model;

public class HighlightOptions {

    public RelativeGuide relativeGuide;

    public static class Builder {
        private final HighlightOptions options = new HighlightOptions();

        public Builder setRelativeGuide(RelativeGuide relativeGuide) {
            options.relativeGuide = relativeGuide;
            return this;
        }

        public HighlightOptions build() {
            return options;
        }
    }
}
