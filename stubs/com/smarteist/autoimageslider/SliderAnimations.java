// Stand-in for the image-slider library: the page transitions a SliderView can use.
package com.smarteist.autoimageslider;

/** How pages move while the slider scrolls: side by side, as the pager slides them. */
public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
