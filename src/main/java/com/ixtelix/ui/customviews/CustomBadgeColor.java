/*
 * A checkbox drawn as a coloured circle on a flat background in place of the standard check mark.
 * onDraw picks the colours from the pressed and checked state using four Paints that initPaints
 * builds, so every constructor calls it. Its pressed state is also copied to the background of the
 * view two levels up (the grandparent). Attaching the view resets that grandparent and the view
 * above it, so at least three View ancestors must exist before it is attached or pressed.
 */
package com.ixtelix.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

public class CustomBadgeColor extends CheckBox {
	private Paint checkedPaint, uncheckedPaint, normalPaint, pressedPaint;

	public CustomBadgeColor(Context context) {
		super(context);
		initPaints();
	}


	public CustomBadgeColor(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public CustomBadgeColor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		//region Background paint
		if (isPressed()) canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), pressedPaint);
		else canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), normalPaint);
		//endregion

		int radius = canvas.getHeight() / 2 - 4;
		int cx = canvas.getWidth() / 2;

		if (isChecked()) canvas.drawCircle(cx, canvas.getHeight() / 2, radius, checkedPaint);
		else canvas.drawCircle(cx, canvas.getHeight() / 2, radius, uncheckedPaint);

	}

	/**
	 * Checked and unchecked differ only in circle colour; normal and pressed give the background
	 * white or light grey.
	 */
	private void initPaints() {
		checkedPaint = new Paint();
		checkedPaint.setAntiAlias(true);
		checkedPaint.setColor(Color.parseColor("#FF5252"));

		uncheckedPaint = new Paint();
		uncheckedPaint.setAntiAlias(true);
		uncheckedPaint.setColor(Color.parseColor("#FF9800"));

		normalPaint = new Paint();
		normalPaint.setAntiAlias(true);
		normalPaint.setColor(Color.WHITE);

		pressedPaint = new Paint();
		pressedPaint.setAntiAlias(true);
		pressedPaint.setColor(Color.rgb(218, 218, 218));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		((View) getParent().getParent()).setBackgroundColor(Color.rgb(255, 255, 255));
		((View) getParent().getParent().getParent()).setPadding(0, 0, 0, 0);
		((View) getParent().getParent()).setPadding(0, 0, 0, 0);
	}


	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// The grey and white here match the pressed and normal background paints, so the container
		// and this view change together with the drawn rectangle.
		if (pressed) {
			((View) getParent().getParent()).setBackgroundColor(Color.rgb(218, 218, 218));
			setBackgroundColor(Color.rgb(218, 218, 218));
		} else {
			((View) getParent().getParent()).setBackgroundColor(Color.rgb(255, 255, 255));
			setBackgroundColor(Color.rgb(255, 255, 255));
		}
	}
}
