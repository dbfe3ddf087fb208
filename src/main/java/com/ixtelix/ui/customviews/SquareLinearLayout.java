/*
 * A LinearLayout that shrinks its measured box to a square. The side is the smaller of the padded
 * content width and height, and the padding is added back.
 */
package com.ixtelix.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Square Linear Layout
 */
public class SquareLinearLayout extends LinearLayout {

	public SquareLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int contentWidth = width - this.getPaddingLeft() - this.getPaddingRight();
		int contentHeight = height - this.getPaddingTop() - this.getPaddingBottom();
		// For example, 400x300 with 10 padding on every side gives 380x280 content, so fitSize 280
		// and a measured size of 300x300.
		int fitSize = (contentWidth > contentHeight) ? contentHeight : contentWidth;
	    //Set a square layout.
	    setMeasuredDimension(fitSize + this.getPaddingLeft() + this.getPaddingRight(), fitSize + this.getPaddingTop() + this.getPaddingBottom());
	}
}
