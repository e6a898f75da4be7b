// Stand-in for the image-slider library: how the page indicator's selected dot moves between dots.
package com.smarteist.autoimageslider.IndicatorView.animation.type;

/** Motion of the selected dot: it stretches towards the next dot, then its tail follows. */
public enum IndicatorAnimationType {
    WORM
}
