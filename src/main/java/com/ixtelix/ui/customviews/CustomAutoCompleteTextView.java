/*
 * Field for typing a city with suggestions; pressing and releasing the back key removes focus from
 * it, so code that watches its focus sees focus leave.
 */
package com.ixtelix.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

import com.ixtelix.helpers.app.logging.Logger;

public class CustomAutoCompleteTextView extends AutoCompleteTextView {
	public CustomAutoCompleteTextView(Context context) {
		super(context);
	}

	public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// On back key release, drop focus from the field
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			Logger.debug("On back in AutoCompleteTextView");
			clearFocus();
			// Returns false without consuming the event, so the system still handles the back key
			// after focus is cleared.
			return false;
		}

		return super.onKeyPreIme(keyCode, event);
	}
}
