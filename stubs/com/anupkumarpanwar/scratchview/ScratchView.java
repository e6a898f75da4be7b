// Stand-in for the scratch-view library: a solid coat over the views beneath that the finger scratches away.
package com.anupkumarpanwar.scratchview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

/**
 * Draws an opaque coat; touch moves erase a brush-wide track from it (PorterDuff CLEAR on an offscreen bitmap). The revealed share (0..1) is
 * counted on a coarse grid of cells whose centres the brush has passed over, so it does not depend on
 * reading pixels back.
 */
public class ScratchView extends View {

    /** Told how much of the coat is gone and when all of it is. */
    public interface IRevealListener {
        void onRevealed(ScratchView scratchView);

        /** @param percent revealed share of the coat, 0..1 */
        void onRevealPercentChangedListener(ScratchView scratchView, float percent);
    }

    private static final int GRID = 20;
    private static final int COAT_COLOR = Color.rgb(192, 192, 192);

    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final boolean[] cleared = new boolean[GRID * GRID];
    private final float brushRadius;
    private Bitmap coat;
    private Canvas coatCanvas;
    private int clearedCount;
    private float lastX;
    private float lastY;
    private boolean revealed;
    private IRevealListener listener;

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        brushRadius = 15 * getResources().getDisplayMetrics().density;
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeWidth(2 * brushRadius);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setRevealListener(IRevealListener listener) {
        this.listener = listener;
    }

    public boolean isRevealed() {
        return revealed;
    }

    /** Clears the whole coat and tells the listener the content is revealed. */
    public void reveal() {
        if (revealed) {
            return;
        }
        revealed = true;
        Arrays.fill(cleared, true);
        clearedCount = cleared.length;
        if (coat != null) {
            coat.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
        if (listener != null) {
            listener.onRevealed(this);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (coat != null) {
            coat.recycle();
            coat = null;
            coatCanvas = null;
        }
        if (w <= 0 || h <= 0) {
            return;
        }
        coat = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        coat.eraseColor(revealed ? Color.TRANSPARENT : COAT_COLOR);
        coatCanvas = new Canvas(coat);
        if (!revealed) {
            // the old scratches do not fit the new size: the coat starts over
            Arrays.fill(cleared, false);
            clearedCount = 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!revealed && coat != null) {
            canvas.drawBitmap(coat, 0, 0, bitmapPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (revealed || coat == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                scratch(x, y, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    scratch(lastX, lastY, event.getHistoricalX(i), event.getHistoricalY(i));
                }
                scratch(lastX, lastY, x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scratch(lastX, lastY, x, y);
                break;
            default:
                return true;
        }
        return true;
    }

    /** Erases the segment from the coat, marks the cells it covered and reports a changed share. */
    private void scratch(float x0, float y0, float x1, float y1) {
        if (revealed) {
            return;
        }
        if (x0 == x1 && y0 == y1) {
            coatCanvas.drawPoint(x1, y1, erasePaint);
        } else {
            coatCanvas.drawLine(x0, y0, x1, y1, erasePaint);
        }
        lastX = x1;
        lastY = y1;
        int before = clearedCount;
        float cellW = getWidth() / (float) GRID;
        float cellH = getHeight() / (float) GRID;
        int c0 = clamp((int) ((Math.min(x0, x1) - brushRadius) / cellW));
        int c1 = clamp((int) ((Math.max(x0, x1) + brushRadius) / cellW));
        int r0 = clamp((int) ((Math.min(y0, y1) - brushRadius) / cellH));
        int r1 = clamp((int) ((Math.max(y0, y1) + brushRadius) / cellH));
        for (int r = r0; r <= r1; r++) {
            for (int c = c0; c <= c1; c++) {
                int i = r * GRID + c;
                if (!cleared[i] && distanceToSegment((c + 0.5f) * cellW, (r + 0.5f) * cellH, x0, y0, x1, y1) <= brushRadius) {
                    cleared[i] = true;
                    clearedCount++;
                }
            }
        }
        invalidate();
        if (clearedCount == before) {
            return;
        }
        if (listener != null) {
            listener.onRevealPercentChangedListener(this, clearedCount / (float) cleared.length);
        }
    }

    private static int clamp(int cell) {
        return Math.max(0, Math.min(GRID - 1, cell));
    }

    private static float distanceToSegment(float px, float py, float x0, float y0, float x1, float y1) {
        float dx = x1 - x0;
        float dy = y1 - y0;
        float lengthSq = dx * dx + dy * dy;
        float t = lengthSq == 0f ? 0f : Math.max(0f, Math.min(1f, ((px - x0) * dx + (py - y0) * dy) / lengthSq));
        return (float) Math.hypot(px - (x0 + t * dx), py - (y0 + t * dy));
    }
}
