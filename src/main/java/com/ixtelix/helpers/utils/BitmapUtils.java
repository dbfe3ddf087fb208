/*
 * Bitmap helpers for a blurred wallpaper background, a rounded and downscaled wallpaper copy, a
 * vibrant color pick and background decoding of image bytes. The blurred background is cached
 * through ImageStore under the file blurred_bitmap in directory blurred: applyBlurredBackground
 * loads it and falls back to createBlurredWallpaper, which writes that same file. Work that
 * allocates bitmaps is skipped when LowMemoryGuard.handleLowMemory returns true.
 */
package com.ixtelix.helpers.utils;

import android.annotation.TargetApi;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.widget.ImageView;

import com.ixtelix.helpers.LowMemoryGuard;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.datamanager.ads.ImageStore;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class BitmapUtils {

    /**
     * Needs API 17 for the RenderScript blur; on an older API, a low-memory signal or a failed
     * blur it returns early and leaves the view's background unchanged.
     */
    public static void applyBlurredBackground(Context context, View view) {
        Bitmap bitmap;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !LowMemoryGuard.handleLowMemory("BitmapUtil.setActivityBackGroundBlur")) {
            bitmap = new ImageStore(context).setFileName("blurred_bitmap").setDirectoryName("blurred").loadBitmap();
            if (bitmap == null) {
                Logger.debug("There is no saved blurred background. Trying to create...");
                // The created bitmap is saved inside createBlurredWallpaper, so the next call
                // loads it instead of blurring again.
                bitmap = BitmapUtils.createBlurredWallpaper(context);
                if (bitmap == null) {
                    Logger.error("From some reason blurred bitmap creation is failed");
                    return;
                } else {
                    Logger.debug("Blurred bitmap is created. Trying to save it.");
                }
            } else {
                Logger.debug("Blurred bitmap successful loaded");
            }
        } else {
            Logger.error("API is less than 17 or not enough memory");
            return;
        }
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        view.setBackground(drawable);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap createBlurredWallpaper(Context context) {
        Bitmap output = null;
        WallpaperManager manager = WallpaperManager.getInstance(context);
        Drawable wallpaperDrawable;
        try {
            wallpaperDrawable = manager.getDrawable();
            if (wallpaperDrawable == null) {
                return output;
            }
        } catch (Exception e) {
            CrashReporter.reportAndLog(e);
            return output;
        }

        Bitmap b = ((BitmapDrawable) wallpaperDrawable).getBitmap();
        if (b != null && !LowMemoryGuard.handleLowMemory("BitmapUtil.setActivityBackGroundBlur 2")) {

            // Halving each side, e.g. 1440x2560 to 720x1280, leaves a quarter of the pixels to
            // blur.
            int width = Math.round(b.getWidth() * 0.5f);
            int height = Math.round(b.getHeight() * 0.5f);

            // No filtering is needed here since the blur smooths the result.
            Bitmap inputBitmap = Bitmap.createScaledBitmap(b, width, height, false);
            Logger.debug("output is not null");

            Logger.debug("Screen width / height:" + AppGridLayout.getScreenWidth() + " / " + AppGridLayout.getScreenHeight());

            // ARGB_8888 gives four bytes per pixel, matching the U8_4 element the blur script is
            // created with.
            output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            RenderScript rs = RenderScript.create(context);

            Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
            Allocation tmpOut = Allocation.createFromBitmap(rs, output);
            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            theIntrinsic.setInput(tmpIn);
            // ScriptIntrinsicBlur accepts radii above 0 up to 25 pixels.
            theIntrinsic.setRadius(10f);
            theIntrinsic.forEach(tmpOut);
            // The script writes to the allocation; copyTo moves the blurred pixels into the output
            // bitmap.
            tmpOut.copyTo(output);

            // A RenderScript context is created per call, so its allocations and the context are
            // released here.
            tmpIn.destroy();
            tmpOut.destroy();
            rs.destroy();

            Logger.debug("Bitmap is blurred");
            new ImageStore(context).setFileName("blurred_bitmap").setDirectoryName("blurred").saveBitmap(output);
        }

        return output;
    }

    public static int getVibrantColor(Bitmap bitmap, int colorDefault) {
        // A null bitmap, or one without a vibrant swatch, yields colorDefault.
        return bitmap != null ? Palette.from(bitmap).generate().getVibrantColor(colorDefault) : colorDefault;
    }

    /**
     * Paints an opaque rounded rectangle with a 32px radius, then draws the input with SRC_IN so
     * pixels stay only inside that shape, leaving transparent corners. Under low memory the input
     * comes back unchanged.
     */
    private static Bitmap roundCorners(Bitmap input) {
        if (!LowMemoryGuard.handleLowMemory("BitmapUtil.getRoundedCornerBitmap")) {
            Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xff424242;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, input.getWidth(), input.getHeight());
            final RectF rectF = new RectF(rect);
            final float roundPx = 32;

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(input, rect, rect, paint);
            input = output;
        }

        return input;
    }

    /**
     * Scales by the shorter side: portrait images compare width to requiredWidth, others compare
     * height to requiredHeight. Rounding can give 0, e.g. a 150-wide portrait image gives
     * round(150 / 360) = 0.
     */
    private static int getScaleFactor(Bitmap input, int requiredWidth, int requiredHeight) {
        int scaleFactor = 0;
        if (input.getWidth() < input.getHeight()) {
            float scale = (float) input.getWidth();
            scaleFactor = Math.round(scale / requiredWidth);
        } else {
            float scale = (float) input.getHeight();
            scaleFactor = Math.round(scale / requiredHeight);
        }
        return scaleFactor;
    }

    /**
     * A null drawable casts to null and getBitmap then throws NullPointerException, which is
     * reported; that case and OutOfMemoryError both return null.
     */
    public static Bitmap getWallpaperBitmap(Context context) throws IOException {
        Bitmap b = null;
        final int REQ_HEIGHT = 640;
        final int REQ_WIDTH = 360;
        Bitmap output = null;
        WallpaperManager manager = WallpaperManager.getInstance(context);
        Drawable wallpaperDrawable = manager.getDrawable();
        try {
            b = ((BitmapDrawable) wallpaperDrawable).getBitmap();
            // A 1080-wide portrait wallpaper gives round(1080 / 360) = 3.
            int resize = getScaleFactor(b, REQ_WIDTH, REQ_HEIGHT);
            // A factor of 0 would divide by zero below; 1 keeps the original size.
            if (resize == 0)
                resize = 1;
            b = Bitmap.createScaledBitmap(b, b.getWidth() / resize, b.getHeight() / resize, true);
            output = roundCorners(b);

        } catch (NullPointerException e) {
            CrashReporter.reportAndLog(e);
        } catch (OutOfMemoryError o) {
        }

        return output;

    }


    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * Decodes image bytes off the UI thread and shows the result; the weak reference lets the
     * ImageView be collected if it is gone before decoding ends.
     */
    public static class BitmapDecodeTask extends AsyncTask<byte[], Object, Bitmap> {

        private final WeakReference<ImageView> imageViewRef;
        private final BitmapCallback callback;

        public BitmapDecodeTask(ImageView imageView, BitmapCallback callback) {
            this.callback = callback;
            this.imageViewRef = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(byte[]... params) {
            return decodeBytes(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showBitmap(bitmap);
        }


        /**
         * Only the first array is decoded; inMutable makes the result modifiable, and
         * OutOfMemoryError yields null.
         */
        protected Bitmap decodeBytes(byte[]... bytes) {
            byte[] imageBytes = bytes[0];
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            Bitmap bitmap = null;

            try {
                bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
            } catch (OutOfMemoryError e) {
            }
            return bitmap;
        }

        /**
         * A null bitmap means nothing happens and the callback is skipped; a collected ImageView
         * still lets the callback run.
         */
        protected void showBitmap(Bitmap bitmap) {
            if (bitmap != null) {
                ImageView imageView = imageViewRef.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
                callback.onBitmapReady(bitmap);
            }
        }
    }

}
