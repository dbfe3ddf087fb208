/*
 * A text view whose constructors each give its text a small drop shadow: radius 1, offset one
 * pixel left and two down, in a color taken from resources.
 */
package com.ixtelix.ui.widgets.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixtelix.R;

public class WeatherTextView extends TextView {
	
	@Override
	public void setShadowLayer(float radius, float dx, float dy, int color) {
		super.setShadowLayer(radius, dx, dy, color);
	}
	
	public WeatherTextView(Context context) {
		super(context);
		applyShadow(context);
	}
	
	public WeatherTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyShadow(context);
	}
	
	public WeatherTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyShadow(context);
	}
	
	private void applyShadow(Context context) {
		setShadowLayer(1f, -1f, 2f, context.getResources().getColor(
				R.color.color_icons_shadow));
	}
}
