/*
 * A text field that draws its text in a typeface loaded from the app's assets, applied by its only
 * constructor, the three-argument one.
 */
package com.ixtelix.ui.widgets.weather;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class WeatherEditText extends EditText {
	
	public WeatherEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont(context);
	}
	
	private void applyFont(Context context) {
		Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/Aspergit.otf");
		setTypeface(face);
	}
}
