/*
 * Draws a checkbox as a colour swatch: a full-size rectangle, white normally and light grey while
 * pressed, with a centred circle whose paint depends on the checked state. The default checkbox
 * graphics are not drawn, because onDraw never calls super. On attach and on each press change it
 * also sets its grandparent's background, and on attach it zeroes the padding of its grandparent
 * and great-grandparent.
 */
package com.ixtelix.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

public class CustomDefaultColor extends CheckBox {
    private Paint uncheckedPaint, checkedPaint, normalPaint, pressedPaint;

    public CustomDefaultColor(Context context) {
        super(context);
        initPaints();
    }

    public CustomDefaultColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CustomDefaultColor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (isPressed()) {
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), pressedPaint);
        } else {
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), normalPaint);
        }

        // The radius leaves a 4 px margin inside half the height; a view 48 px tall gets a circle
        // of radius 20 centred at (width/2, 24).
        int radius = (canvas.getHeight() / 2) - 4;
        int x = canvas.getWidth() / 2;

        if (isChecked()) {
            canvas.drawCircle(x, canvas.getHeight() / 2, radius, checkedPaint);
        } else {
            canvas.drawCircle(x, canvas.getHeight() / 2, radius, uncheckedPaint);
        }
    }

    /**
     * Every constructor creates the paints once, so onDraw allocates nothing.
     */
    private void initPaints() {
        uncheckedPaint = new Paint();
        uncheckedPaint.setAntiAlias(true);
        uncheckedPaint.setColor(Color.parseColor("#FF5252"));

        checkedPaint = new Paint();
        checkedPaint.setAntiAlias(true);
        checkedPaint.setColor(Color.parseColor("#FF9800"));

        normalPaint = new Paint();
        normalPaint.setAntiAlias(true);
        normalPaint.setColor(Color.WHITE);

        pressedPaint = new Paint();
        pressedPaint.setAntiAlias(true);
        pressedPaint.setColor(Color.rgb(218,218,218));
    }



    /**
     * Assumes at least three ancestors that are Views; the casts fail otherwise.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        View v =  (View)  getParent().getParent();
        v.setBackgroundColor(Color.rgb(255,255,255));

        ((View)  getParent().getParent().getParent()).setPadding(0,0,0,0);

        ((View)  getParent().getParent()).setPadding(0,0,0,0);

    }

    /**
     * Keeps the grandparent and this view in the same grey as pressedPaint while pressed, and
     * white otherwise.
     */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressed) {
            View v =  (View)  getParent().getParent();
            v.setBackgroundColor(Color.rgb(218,218,218));
            setBackgroundColor(Color.rgb(218,218,218));
        } else {
            View v =  (View)  getParent().getParent();
            v.setBackgroundColor(Color.rgb(255,255,255));
            setBackgroundColor(Color.rgb(255,255,255));
        }
    }
}
