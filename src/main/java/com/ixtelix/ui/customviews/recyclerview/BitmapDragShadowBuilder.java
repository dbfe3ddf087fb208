package com.ixtelix.ui.customviews.recyclerview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ixtelix.R;

/**
 * A custom drag shadow builder used to create a drag shadow out of a bitmap
 */
public class BitmapDragShadowBuilder extends View.DragShadowBuilder {

    /**
     * Static, so every instance draws the shadow of the most recently constructed builder.
     */
    private static Drawable shadowDrawable;
    private int shadowWidth;
    private int shadowHeight;

    /**
     * Constructs a DragShadowBuilder based on a view.
     *
     * @param v A view. Any view in scope can be used.
     */
    public BitmapDragShadowBuilder(View v) {
        super(v);
        // The shadow is 20% larger than the view, e.g. a 100x80 view gives a 120x96 shadow.
        shadowWidth = (int) (v.getWidth() * 1.2f);
        shadowHeight = (int) (v.getHeight() * 1.2f);
        v.setDrawingCacheEnabled(true);
        v.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        try {
            // A null drawing cache, such as for a zero-sized view, ends in the
            // NullPointerException fallback to the launcher icon.
            Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
            shadowDrawable = new BitmapDrawable(bitmap);
        } catch (OutOfMemoryError | NullPointerException e) {
            shadowDrawable = v.getResources().getDrawable(R.mipmap.ic_launcher);
        } finally {
            // Runs on success and failure alike, so the view never keeps its drawing cache
            // enabled.
            v.setDrawingCacheEnabled(false);
        }

    }

    /*  Defines a callback that sends the drag shadow dimensions and touch point back to the
        system.
    */

    @Override
    public void onProvideShadowMetrics(Point size, Point touch) {
        // The drawable is stretched to these bounds; onDrawShadow relies on them being set here
        // first.
        shadowDrawable.setBounds(0, 0, shadowWidth, shadowHeight);
        size.set(shadowWidth, shadowHeight);
        // Touch point at the shadow's centre, e.g. 60,48 for a 120x96 shadow.
        touch.set(shadowWidth / 2, shadowHeight / 2);
    }

    /*  Defines a callback that draws the drag shadow in a Canvas that the system
        constructs from the dimensions passed in onProvideShadowMetrics().
    */

    @Override
    public void onDrawShadow(Canvas canvas) {
        shadowDrawable.draw(canvas);
    }
}
