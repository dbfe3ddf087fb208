/*
 * Image view measured as a square equal to the smaller offered size minus an extra padding. The
 * padding is given in dp, through index 0 of the SquareImageViewS styleable or through
 * setPadding(int), and kept in pixels.
 */
package com.ixtelix.ui.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixtelix.R;

public class SquareImageViewS extends ImageView{

    private int padding;

    public SquareImageViewS(Context context) {
        super(context);
    }

    /**
     * Only this constructor reads the attribute, as an integer dp count scaled by density, so 8 at
     * density 3 gives 24 px; the other constructors leave it at 0.
     */
    public SquareImageViewS(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.getTheme().obtainStyledAttributes
                (
                        attrs,
                        R.styleable.SquareImageViewS,
                        0,
                        0
                );

        try
        {
            padding = array.getInteger(0,0);
            padding =(int) (padding * getResources().getDisplayMetrics().density);
        }
        finally
        {
            array.recycle();
        }
    }

    public SquareImageViewS(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Offered 300 by 200 with 24 px padding, the view measures 176 by 176; ImageView's own
     * measurement is overwritten.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);

        // Set a square layout
        int mainDimension = width <= height ? width : height;
        mainDimension = mainDimension - padding;
        setMeasuredDimension(mainDimension, mainDimension);

    }

    public int getPadding() {
        return padding;
    }

    /**
     * Overloads View's four-argument setPadding with a dp value, converts it like the constructor
     * does, and requests layout so the new size is measured.
     */
    public void setPadding(int padding) {
        this.padding = (int)(padding * getResources().getDisplayMetrics().density);
        invalidate();
        requestLayout();
    }

}
