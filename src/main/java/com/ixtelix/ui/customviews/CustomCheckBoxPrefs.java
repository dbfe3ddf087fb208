/*
 * A CheckBox subclass with the three standard view constructors and no added behaviour, so it can
 * be built in code or inflated from XML, with or without a default style.
 */
package com.ixtelix.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Check box of the settings lists (badge settings rows).
 */
public class CustomCheckBoxPrefs extends CheckBox {

    public CustomCheckBoxPrefs(Context context) {
        super(context);
    }

    public CustomCheckBoxPrefs(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCheckBoxPrefs(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
