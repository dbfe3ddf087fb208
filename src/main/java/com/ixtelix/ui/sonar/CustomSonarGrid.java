/*
 * Draws a sonar screen: vertical grid lines that slide with the compass heading, seven fixed
 * horizontal rows, and over them the ad targets near the view's current azimuth. SonarActivity
 * feeds headings through updateAzimuth, which steps the view's own azimuth, shifts the grid and
 * invalidates. Each draw then asks the activity for the targets near that azimuth, picks one at
 * random, pulses it and then labels it. Touch input adds a drag shift to the grid and a scroll
 * angle that later azimuth updates add in, and a tap on a target pauses updates and opens its
 * offer.
 */
package com.ixtelix.ui.sonar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ixtelix.R;
import com.ixtelix.helpers.datamanager.AdManager;
import com.ixtelix.helpers.datamanager.ads2.AdItem;
import com.ixtelix.helpers.utils.AppGridLayout;

import java.util.ArrayList;
import java.util.Random;

/**
 * The host Context must be a SonarActivity, since dispatchDraw casts it to call findTargetsNear.
 */
public class CustomSonarGrid extends FrameLayout {

    private ArrayList<SonarTarget> targets;
    /**
     * Set by a tap on a target and cleared by SonarActivity.onResume; while true, updateAzimuth
     * changes nothing.
     */
    public boolean paused;
    private SonarTarget selectedTarget;

    private final float scale = 1.9f;
    private GestureDetectorCompat gestureDetector;
    /**
     * Horizontal shift from an ongoing drag, half the finger's travel; reset to 0 on lift, on
     * cancel or when a second pointer appears.
     */
    private float dragOffset;
    /**
     * Rises 0.5 per pulse frame; the pulse ends and resets once it reaches 15, so a pulse lasts 30
     * draws.
     */
    private float pulseProgress;
    /**
     * Starts at -1 rather than a sensor heading; updateAzimuth moves it in small steps and wraps
     * it into about -0.2..360.2.
     */
    private float azimuth = -1;
    private Random random = new Random();
    private boolean pulsing;
    private float columnWidth;
    private float rowHeight;
    /**
     * Pixels of grid shift per degree of heading: one column width per 180 degrees.
     */
    private float degreeScale;
    private final int targetSize;
    private Drawable targetDrawable;
    private final TextPaint textPaint;
    private final Paint highlightPaint;
    /**
     * Grows with scroll gestures and is added to azimuth on every updateAzimuth call until the
     * finger lifts.
     */
    private float scrollAngle;

    /**
     * Reused across pulse frames; postRotate adds to it and it is never reset, so rotations
     * accumulate across pulses.
     */
    private final Matrix rotationMatrix;
    private final int targetWidth;
    private final int targetHeight;
    private final Bitmap targetBitmap;
    /**
     * Horizontal offset of the vertical lines; read from the first styled attribute, then replaced
     * by heading times degreeScale on each update.
     */
    private float gridOffset = 0;
    private int screenWidth;
    private int screenHeight;
    private final Paint gridPaint;

    public CustomSonarGrid(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomSonarGrid);
            // Index 0 of the CustomSonarGrid styleable, 0 when absent; in the layout editor this
            // is skipped and the offset stays 0.
            gridOffset = typedArray.getFloat(0, 0);
            typedArray.recycle();
        }

        gestureDetector = new GestureDetectorCompat(context, new GestureListener());

        textPaint = new TextPaint();
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.blue));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(30f);
        highlightPaint = new Paint();
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setColor(ContextCompat.getColor(getContext(), R.color.blue));
        highlightPaint.setStrokeWidth(2f);
        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(ContextCompat.getColor(getContext(), R.color.blue_grid));
        gridPaint.setStrokeWidth(1f);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        Point size = new Point();
        disp.getSize(size);
        // as we have the height and width of the screen
        // and we want 5 columns and 8 rows in our grid
        // we simple calculate the spacing for the lines
        // by dividing the height and width by the number of desired columns and rows
        screenWidth = size.x;
        screenHeight = size.y;
        columnWidth = screenWidth / 5f;
        rowHeight = screenHeight / 8f;
        // Example: a 1080-pixel-wide screen gives columns of 216 and a degreeScale of 1.2, so a
        // heading of 90 shifts the grid 108 pixels.
        degreeScale = columnWidth / 180f;

        // Two thirds of what OfferLoader.dpToPx returns for 48 dp; drawLabels uses it to place
        // text around the selected target.
        targetSize = (int) (OfferLoader.dpToPx(getContext(), 48) * 2 / 3f);

        // The same image is held twice: as a Drawable drawn under the labels and as a Bitmap that
        // drawPulse rotates.
        targetDrawable = getResources().getDrawable(R.drawable.img_sonar_target);
        targetBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_sonar_target);
        // Pulse rotation crops the bitmap to the drawable's intrinsic size.
        targetWidth = targetDrawable.getIntrinsicWidth();
        targetHeight = targetDrawable.getIntrinsicHeight();
        rotationMatrix = new Matrix();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Queried on every draw, which also moves each returned target to its place in the visible
        // window; the list is kept so onDown can hit-test the targets last drawn.
        targets = ((SonarActivity) getContext()).findTargetsNear(azimuth);
        if (targets.size() > 0) {
            for (SonarTarget target : targets) {
                Bitmap bitmap = target.getBitmap();
                if (bitmap != null) {
                    Paint paint = target.getPaint();
                    // Fade in: each frame while below 255 the alpha rises by 25, up to 255.
                    int alpha = paint.getAlpha();
                    // Ensure the transition is smooth
                    if (alpha < 255) {
                        alpha += 25;
                        paint.setAlpha(Math.min(alpha, 255));
                    } else if (alpha != 255) {
                        paint.setAlpha(255);
                    }
                    canvas.drawBitmap(bitmap, target.getLeft(), target.getTop(), paint);
                }
            }

            if (!isInEditMode()) {
                // A new target is chosen only when the current one has left the visible set. The
                // frame that chooses it draws no highlight, and the pulse starts on the next draw.
                if (!targets.contains(selectedTarget)) {
                    selectedTarget = targets.get(random.nextInt(targets.size()));
                    pulsing = true;
                } else if (selectedTarget.getBitmap() != null) {
                    if (pulsing) {
                        drawPulse(canvas);
                    } else {
                        drawLabels(canvas);
                    }
                }
            }


        }

        // Lines start one column left of the offset so the strip before the first on-screen line
        // is covered, and stop at the first x at or past screenWidth. Column 216, offset 100
        // gives -116, 100, 316, 532, 748, 964; 1180 ends the loop.
        int i = -1;
        do {
            canvas.drawLine(i * columnWidth + gridOffset + dragOffset, 0, i * columnWidth + gridOffset + dragOffset, screenHeight, gridPaint);
            i++;
        } while (i * columnWidth + gridOffset + dragOffset < screenWidth);

        // row 1
        canvas.drawLine(0, rowHeight * 1, screenWidth, rowHeight * 1, gridPaint);
        // row 2
        canvas.drawLine(0, rowHeight * 2, screenWidth, rowHeight * 2, gridPaint);
        // row 3
        canvas.drawLine(0, rowHeight * 3, screenWidth, rowHeight * 3, gridPaint);
        // row 4
        canvas.drawLine(0, rowHeight * 4, screenWidth, rowHeight * 4, gridPaint);
        // row 5
        canvas.drawLine(0, rowHeight * 5, screenWidth, rowHeight * 5, gridPaint);
        // row 6
        canvas.drawLine(0, rowHeight * 6, screenWidth, rowHeight * 6, gridPaint);
        // row 7
        canvas.drawLine(0, rowHeight * 7, screenWidth, rowHeight * 7, gridPaint);

    }

    /**
     * Draws one pulse frame over the selected target: the target image turned by the accumulated
     * matrix, with alpha equal to the integer part of pulseProgress times 20, so 2.5 gives 40. The
     * frame where progress reaches 15 draws nothing and hands over to labels.
     */
    private void drawPulse(Canvas canvas) {
        pulseProgress += .5;
        if (pulseProgress >= 15f) {
            pulsing = false;
            pulseProgress = 0;
        } else {
            final Rect bounds = selectedTarget.getBounds();
            // Each frame adds its progress to the angle, so after three frames the image is turned
            // 0.5 + 1 + 1.5 = 3 degrees.
            rotationMatrix.postRotate(pulseProgress);
            // The rotated bitmap is fitted into the target's bounds by setBounds below.
            final Bitmap rotatedTarget = Bitmap.createBitmap(targetBitmap, 0, 0, targetWidth, targetHeight, rotationMatrix, true);

            final BitmapDrawable bitmapDrawable = new BitmapDrawable(rotatedTarget);
            bitmapDrawable.setAlpha((int) pulseProgress * 20);
            bitmapDrawable.setBounds(bounds);
            bitmapDrawable.draw(canvas);
        }
    }

    /**
     * Writes the offer title's first two words and the target's label beside the selected target,
     * underlines them, joins the underline to the target with a slanted line, and draws the target
     * image on top.
     */
    private void drawLabels(Canvas canvas) {
        final String labelText = selectedTarget.getOffer().getTitle();
        String titleText = labelText;
        String[] label = labelText.split(" ");
        if (label.length > 1) {
            titleText = label[0] + " " + label[1];
        }
        String subTitleText = random.nextBoolean() ? selectedTarget.getLabel() : selectedTarget.getLabel();
        final Rect bounds = new Rect();
        final float targetLeft = selectedTarget.getLeft();
        // Text goes to the right when the target's centre lies in the left half of the content.
        // Example: content 1080, targetSize 64, left 400 gives 432 < 540, so the text starts at
        // 400 + 128 = 528.
        boolean right = targetLeft + targetSize / 2 < AppGridLayout.getContentWidth() / 2f;
        // Both lines are measured by the string with more characters.
        final String widest = titleText.length() > subTitleText.length() ? titleText : subTitleText;
        textPaint.getTextBounds(widest, 0, widest.length(), bounds);

        // On the left side, the text ends one targetSize short of the target's left edge.
        final float textLeft = right ? (targetLeft + targetSize * 2) : (targetLeft - targetSize - bounds.width());
        // Baseline of the title, one targetSize above the target's top.
        final float targetTop = selectedTarget.getTop() - targetSize;

        canvas.drawText(titleText, textLeft, targetTop, textPaint);
        canvas.drawText(subTitleText, textLeft, targetTop + 0.85f * targetSize, textPaint);

        // The underline sits 0.7 of the text height below the title's baseline.
        canvas.drawLine(textLeft, targetTop + bounds.height() * 0.7f, textLeft + bounds.width(), targetTop + bounds.height() * 0.7f, highlightPaint);

        // The connector starts at the underline's end nearer the target and slopes one targetSize
        // down. On the right side it ends one targetSize left of the text; on the left side it
        // ends at the target's left x.
        float endX = right ? textLeft - targetSize : textLeft + bounds.width();
        float startY = right ? targetTop + targetSize + bounds.height() * 0.7f : targetTop + bounds.height() * 0.7f;
        float startX = right ? textLeft : targetLeft;
        float endY = right ? targetTop + bounds.height() * 0.7f : targetTop + targetSize + bounds.height() * 0.7f;
        canvas.drawLine(endX, startY, startX, endY, highlightPaint);

        targetDrawable.setBounds(selectedTarget.getBounds());
        targetDrawable.draw(canvas);

    }

    /**
     * Steps the view's azimuth by 0.06 degrees per call, up while the incoming heading is below
     * 180 and down otherwise, adds any scrollAngle from dragging, then wraps it. The grid offset
     * follows the incoming heading directly, so the lines track the compass while the target
     * window drifts. Returns the view's azimuth, unchanged while paused.
     */
    public float updateAzimuth(float newAzimuth) {
        if (!paused) {
            final int sign = newAzimuth < 180 ? 1 : -1;
            // A heading of -1 puts the azimuth back to its starting value instead of stepping it.
            if (newAzimuth == -1) {
                azimuth = newAzimuth;
            } else {
                azimuth += sign * .06f + scrollAngle;
                // Example: 360.25 becomes 0.25, and -0.3 becomes 359.7.
                if (azimuth > 360.2f) {
                    azimuth -= 360f;
                } else if (azimuth < -.2f) {
                    azimuth += 360f;
                }
            }

            gridOffset = newAzimuth * degreeScale;
            invalidate();
        }
        return azimuth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A second pointer cancels the drag and leaves the event unhandled.
        if (event.getPointerCount() > 1) {
            dragOffset = 0;
            return false;
        } else {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_CANCEL:
                // Lift and cancel return before the gesture detector, so it never receives these
                // events; only the drag state is cleared.
                case MotionEvent.ACTION_UP:
                    // Reset drag action
                    dragOffset = 0;
                    scrollAngle = 0;
                    return true;
            }
        }

        this.gestureDetector.onTouchEvent(event);

        return true;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Measured from the down point, not accumulated: dragging 100 pixels left gives +50.
            dragOffset = (e1.getX() - e2.getX()) / 2;
            // distanceX is the step since the last scroll event, so scrollAngle grows with total
            // travel: 500 pixels leftward adds 1 degree to every later updateAzimuth call.
            scrollAngle += distanceX / 500;
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Hit-tests the targets from the last draw. The first target whose bounds contain the
            // touch pauses the grid and opens its offer for the SONAR placement. Returning true
            // keeps the detector delivering scroll events.
            if (targets != null) {
                for (SonarTarget st : targets) {
                    if (st.getBounds().contains((int) e.getX(), (int) e.getY())) {
                        paused = true;
                        AdItem.handleClick(getContext(), st.getOffer(), AdManager.AdPlacement.SONAR);
                        break;
                    }
                }
            }
            return true;
        }
    }
}
