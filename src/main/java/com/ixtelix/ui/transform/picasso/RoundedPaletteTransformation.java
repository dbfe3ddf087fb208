/*
 * Picasso transformation that paints a rounded tile in a colour taken from the image, then redraws
 * the image onto that tile, shrunk about its centre and clipped to the same rounded shape. The
 * output has the source's size, and the source is recycled once drawn.
 */
package com.ixtelix.ui.transform.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.ixtelix.helpers.utils.BitmapUtils;
import com.squareup.picasso.Transformation;

/**
 * Picasso transformation for app icons: a rounded tile in the icon's vibrant colour with the icon
 * drawn padding px inside it, its corners rounded by cornerRadius px.
 */
public class RoundedPaletteTransformation implements Transformation {

    private final int cornerRadius;
    private final int padding;

    public RoundedPaletteTransformation(int cornerRadius, int padding) {
        this.cornerRadius = cornerRadius;
        this.padding = padding;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // White is passed to the colour helper as the default.
        paint.setColor(BitmapUtils.getVibrantColor(source, Color.WHITE));
        canvas.drawRoundRect(new RectF(0, 0, w, h), cornerRadius, cornerRadius, paint);

        Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconPaint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.save();
        // Scaling about the centre leaves the padding on every side: width 100 and padding 10 give
        // 0.8, so the icon spans 10 to 90 and its corner radius shrinks to 0.8 times cornerRadius.
        canvas.scale((w - 2f * padding) / w, (h - 2f * padding) / h, w / 2f, h / 2f);
        canvas.drawRoundRect(new RectF(0, 0, w, h), cornerRadius, cornerRadius, iconPaint);
        canvas.restore();

        if (source != output) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        // Picasso caches results by this key, so it must change with both parameters.
        return "roundedPalette(" + cornerRadius + "," + padding + ")";
    }
}
