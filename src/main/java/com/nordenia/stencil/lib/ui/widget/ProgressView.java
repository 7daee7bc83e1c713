/*
 * Draws STEPS dots evenly spaced across the width and centred vertically; a dot, and the line
 * leading into it, use the filled paint when the dot's 0-based index is below progress.
 * setProgress stores the value and invalidates so the view redraws.
 */
package com.nordenia.stencil.lib.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The step indicator of the checkout: one dot per step, the steps up to the current one (1-based)
 * filled, joined by a line.
 */
public class ProgressView extends View {

    public static final int STEPS = 3;

    private final Paint done = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint todo = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress = 1;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        done.setColor(Color.rgb(0x33, 0x66, 0xcc));
        done.setStrokeWidth(4);
        todo.setColor(Color.rgb(0xbb, 0xbb, 0xbb));
        todo.setStrokeWidth(4);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is capped at half the height and a quarter of a step, so dots never touch:
        // width 300 and height 40 give min(20, 25) = 20.
        float radius = Math.min(getHeight() / 2f, getWidth() / (STEPS * 4f));
        float step = getWidth() / (float) STEPS;
        float y = getHeight() / 2f;
        for (int i = 0; i < STEPS; i++) {
            float x = step * i + step / 2;
            // With progress 2, dots 0 and 1 and the line into dot 1 are filled; progress 0 leaves
            // everything grey.
            Paint paint = i < progress ? done : todo;
            if (i > 0) {
                // The line runs from the previous dot's centre to this one and takes this dot's
                // paint; it is drawn first so the circle covers its end.
                canvas.drawLine(x - step, y, x, y, paint);
            }
            canvas.drawCircle(x, y, radius, paint);
        }
    }
}
