// Stand-in for the image-slider library: the page indicator's click callback.
package com.smarteist.autoimageslider.IndicatorView.draw.controller;

/** Callbacks of a slider's page indicator. */
public final class DrawController {
    private DrawController() {
    }

    /** Told which dot of the page indicator was tapped. */
    public interface ClickListener {
        void onIndicatorClicked(int position);
    }
}
