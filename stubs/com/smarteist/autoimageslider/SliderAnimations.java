// Stand-in for the image-slider library: the page transitions a SliderView can use.
package com.smarteist.autoimageslider;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** How pages move while the slider scrolls. */
public enum SliderAnimations {
    /** Plain side-by-side slide. */
    SIMPLETRANSFORMATION,
    /** The outgoing page fades out in place while the incoming one fades in. */
    FADETRANSFORMATION;

    /** Sets each page's offset and opacity for its position (0 = centred, -1 / 1 = one page left / right). */
    ViewPager.PageTransformer transformer() {
        final boolean fade = this == FADETRANSFORMATION;
        return new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                page.setTranslationX(fade ? -position * page.getWidth() : 0f);
                page.setAlpha(fade ? Math.max(0f, 1f - Math.abs(position)) : 1f);
            }
        };
    }
}
