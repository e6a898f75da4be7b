// Stand-in for the image-slider library: a pager of adapter pages with a dot indicator that can cycle itself.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.IndicatorView.draw.controller.DrawController;

/**
 * Shows the pages of a {@link SliderViewAdapter} in a ViewPager, with page dots at the bottom.
 * While auto cycle is on it turns the page every scroll time, forward for
 * {@link View#LAYOUT_DIRECTION_LTR} and backward for {@link View#LAYOUT_DIRECTION_RTL}, wrapping around.
 */
public class SliderView extends FrameLayout {
    private final ViewPager pager;
    private final Indicator indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SliderViewAdapter<?> adapter;
    private int scrollTimeMillis = 2000;
    private int cycleDirection = LAYOUT_DIRECTION_LTR;
    private boolean autoCycle;

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 1) {
                int current = pager.getCurrentItem();
                int next = cycleDirection == LAYOUT_DIRECTION_RTL ? (current - 1 + count) % count : (current + 1) % count;
                pager.setCurrentItem(next, true);
            }
            schedule();
        }
    };

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            indicator.requestLayout();
            indicator.invalidate();
        }
    };

    public SliderView(Context context, AttributeSet attrs) {
        // The attributes go only to FrameLayout here, so slider attributes set in XML, such as
        // auto cycle, scroll time or indicator colours, have no effect in this stub, unlike the
        // library's SliderView, which reads its own styled attributes when constructed; set them
        // through the setters instead.
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new Indicator(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(indicator, lp);
        pager.addOnPageChangeListener(indicator);
    }

    public void setSliderAdapter(SliderViewAdapter<?> sliderAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = sliderAdapter;
        pager.setAdapter(sliderAdapter);
        if (sliderAdapter != null) {
            sliderAdapter.registerDataSetObserver(dataObserver);
        }
        dataObserver.onChanged();
    }

    /** The one type here, WORM, is how the indicator always moves. */
    public void setIndicatorAnimation(IndicatorAnimationType type) {
    }

    /** The one animation here, SIMPLETRANSFORMATION, is the pager's own slide. */
    public void setSliderTransformAnimation(SliderAnimations animation) {
    }

    /** {@link View#LAYOUT_DIRECTION_LTR} cycles forward, {@link View#LAYOUT_DIRECTION_RTL} backward. */
    public void setAutoCycleDirection(int direction) {
        cycleDirection = direction;
    }

    public void setIndicatorUnselectedColor(int color) {
        indicator.unselectedPaint.setColor(color);
        indicator.invalidate();
    }

    public void setScrollTimeInSec(int seconds) {
        scrollTimeMillis = Math.max(1, seconds) * 1000;
        if (autoCycle) {
            schedule();
        }
    }

    public void setAutoCycle(boolean enabled) {
        if (enabled) {
            startAutoCycle();
        } else {
            autoCycle = false;
            handler.removeCallbacks(cycle);
        }
    }

    public void startAutoCycle() {
        autoCycle = true;
        schedule();
    }

    public void setOnIndicatorClickListener(DrawController.ClickListener listener) {
        indicator.clickListener = listener;
    }

    public int getCurrentPagePosition() {
        return pager.getCurrentItem();
    }

    private void schedule() {
        handler.removeCallbacks(cycle);
        if (autoCycle && isAttachedToWindow()) {
            handler.postDelayed(cycle, scrollTimeMillis);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }

    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** One dot per page; the selected one stretches towards the next like a worm as the pages scroll. */
    private final class Indicator extends View implements ViewPager.OnPageChangeListener {
        final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final RectF rect = new RectF();
        final int radius = dp(3);
        final int step = dp(12);
        final int pad = dp(4);
        DrawController.ClickListener clickListener;
        int scrollPosition;
        float scrollOffset;

        Indicator(Context context) {
            super(context);
            unselectedPaint.setColor(Color.argb(128, 255, 255, 255));
            selectedPaint.setColor(Color.WHITE);
        }

        int count() {
            return adapter == null ? 0 : adapter.getCount();
        }

        float dotX(int index) {
            return pad + radius + index * step;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int count = count();
            int width = count == 0 ? 0 : 2 * pad + 2 * radius + (count - 1) * step;
            int height = count == 0 ? 0 : 2 * pad + 2 * radius;
            setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int count = count();
            if (count == 0) {
                return;
            }
            float cy = getHeight() / 2f;
            for (int i = 0; i < count; i++) {
                canvas.drawCircle(dotX(i), cy, radius, unselectedPaint);
            }
            int page = Math.min(scrollPosition, count - 1);
            float offset = page + 1 < count ? scrollOffset : 0f;
            // head runs ahead during the first half of the scroll, tail catches up in the second
            float right = dotX(page) + Math.min(1f, offset * 2f) * step;
            float left = dotX(page) + Math.max(0f, offset * 2f - 1f) * step;
            rect.set(left - radius, cy - radius, right + radius, cy + radius);
            canvas.drawRoundRect(rect, radius, radius, selectedPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int count = count();
            if (count == 0) {
                return false;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                int index = Math.round((event.getX() - dotX(0)) / step);
                if (index >= 0 && index < count) {
                    pager.setCurrentItem(index, true);
                    if (clickListener != null) {
                        clickListener.onIndicatorClicked(index);
                    }
                }
            }
            return true;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            scrollPosition = position;
            scrollOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            if (scrollOffset == 0f) {
                scrollPosition = position;
                invalidate();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
