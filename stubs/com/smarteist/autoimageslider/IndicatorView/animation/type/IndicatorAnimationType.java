// Stand-in for the image-slider library: how the page indicator's selected dot moves between dots.
package com.smarteist.autoimageslider.IndicatorView.animation.type;

/** Motion of the selected dot of a slider's page indicator. */
public enum IndicatorAnimationType {
    /** The selected dot jumps to the new page. */
    NONE,
    /** The selected dot slides along with the scroll. */
    SLIDE,
    /** The selected dot stretches towards the next dot, then its tail follows. */
    WORM
}
