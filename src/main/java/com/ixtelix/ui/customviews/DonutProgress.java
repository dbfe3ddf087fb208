/*
 * Draws a fixed white three-quarter ring sized to the view, with no progress value of its own.
 */
package com.ixtelix.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A "donut" progress ring: three quarters of a circle, so ViewAnimations.createSpinner's rotation
 * shows as a spinning ring.
 */
public class DonutProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side. Example: a 100×80 view gets a stroke of 8.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        // The oval is inset by a full stroke width, but the stroke spreads only half its width to
        // each side, so the ring keeps a margin of half a stroke from the edges.
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // Starts at 0 degrees, which is 3 o'clock, and sweeps 270 degrees clockwise without
        // joining the centre.
        canvas.drawArc(bounds, 0, 270, false, paint);
    }
}
