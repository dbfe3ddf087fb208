/*
 * A LinearLayout whose measured size is a square with the smaller side of the two incoming measure
 * specs.
 */
package com.ixtelix.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Square Linear Layout
 * 
 */
public class SquareView extends LinearLayout {

	public SquareView(Context context) {
		super(context);
	}
	
	public SquareView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The sizes come straight from the specs, whatever their mode, so padding and the content
		// size do not count. For example, specs of 500 and 300 give a 300x300 view.
		int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int size = (width > height) ? height : width;
        setMeasuredDimension(size, size);
	}
}
